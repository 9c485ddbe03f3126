package com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.blureffects;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would, under Robolectric (the app's host here), and writes a
 * screenshot: `mvn -q test -Dtest=AppRun`. The plain test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /** Launches the editor and waits until its BlurTask has finished. */
    static EffectsActivity launch() throws InterruptedException {
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        awaitBlur(activity);
        return activity;
    }

    /** Idles the main looper until the BlurTask's result has been shown. */
    static void awaitBlur(EffectsActivity activity) throws InterruptedException {
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!activity.needsInitialBlur);
    }

    static Bitmap screenshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void run() throws Exception {
        EffectsActivity activity = launch();
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the editor: " + file);
    }
}
