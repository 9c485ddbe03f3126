/*
 * Robolectric tests that drive the editor screen through picking a picture from the gallery or the
 * camera, cropping it, cancelling, a permission denial, and saving. Each test launches the screen
 * with AppRun.launch and taps buttons and dialog items through pick and press. Robolectric starts
 * no real picker, camera or crop screen, so the tests feed permission answers and activity results
 * back by hand. They check request codes, intent extras, bitmap sizes, pixel colours of the saved
 * file and the count of files in the save directory, and writePicture puts real picture files on
 * disk for the screen to read.
 */
package com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.blureffects;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.blureffects.EffectsActivityTest.bitmapOf;
import static com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.blureffects.EffectsActivityTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brimerix.cam.photo.blur.pixel.CropActivity;
import com.brimerix.cam.photo.blur.pixel.DoneActivity;
import com.brimerix.pixel.blur.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PickAndSaveTest {

    /** Taps the pick button and the dialog's item. */
    private static ShadowActivity pick(EffectsActivity activity, int item) {
        // The tests below use item 0 for the gallery, item 1 for the camera and item 2 for a
        // choice after which the dialog simply closes.
        activity.pickButton.performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(activity);
    }

    /** Taps a button of the latest dialog. */
    private static void press(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        // Idling the main looper runs whatever the button's listener posted, so callers can assert
        // on its effects as soon as press returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 200x100 picture, red on the left half, green on the right. */
    private static void writePicture(File file, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Red fills everything first, then columns 100 to 199 turn green, so a crop or rotation
        // shows in which colour lies where.
        bitmap.eraseColor(Color.RED);
        for (int y = 0; y < 100; y++) {
            for (int x = 100; x < 200; x++) {
                bitmap.setPixel(x, y, Color.GREEN);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps JPEG error small; PNG ignores the quality and stays lossless.
            bitmap.compress(format, 100, out);
        }
    }

    private static CropActivity crop(Intent intent) {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // setup runs create, start and resume; idling afterwards lets anything the crop screen
        // posted to the main looper run before the caller measures its views.
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    private static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red, each within 12, and leave alpha
        // unchecked, absorbing JPEG rounding; for example 0xFF0000 against 0xF50604 passes, since
        // 245, 6 and 4 are within 12 of 255, 0 and 0.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 12);
        }
    }

    private static int savedCount(EffectsActivity activity) {
        // list() gives null for a missing directory, so the save directory must exist before this
        // is called.
        return new File(activity.saveDirectory).list().length;
    }

    @Test
    public void galleryPictureIsCroppedAndBlurredAnew() throws Exception {
        EffectsActivity activity = AppRun.launch();
        ShadowActivity shadow = pick(activity, 0);
        // Code 105 is the read-storage request; granting it in the shadow application and calling
        // the result handler by hand plays the user's answer.
        assertEquals(105, shadow.getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(105, new String[]{READ_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED});
        // Only after the grant does the picker start, as ACTION_OPEN_DOCUMENT under code 101.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(101, picker.requestCode);

        File file = new File(activity.getCacheDir(), "picked.png");
        writePicture(file, Bitmap.CompressFormat.PNG);
        // Returning the file URI as the picker's result makes the screen start the crop screen
        // under code 106, with from=false marking a gallery source and key_uri carrying the URI.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult cropping = shadow.getNextStartedActivityForResult();
        assertEquals(106, cropping.requestCode);
        assertFalse(cropping.intent.getBooleanExtra("from", true));
        assertEquals(Uri.fromFile(file), cropping.intent.getParcelableExtra("key_uri"));

        CropActivity crop = crop(cropping.intent);
        View cropView = crop.findViewById(R.id.cropView);
        // The picture is fitted to the view's width and centred vertically: for a 400 by 400 view,
        // scale is 2 and top is (400 - 200) / 2 = 100.
        float scale = cropView.getWidth() / 200f, top = (cropView.getHeight() - 100 * scale) / 2;
        // the frame starts 10% inside the picture: drag its top-left corner to the picture's corner
        touch(cropView, MotionEvent.ACTION_DOWN, 20 * scale, top + 10 * scale);
        touch(cropView, MotionEvent.ACTION_MOVE, 0, top);
        touch(cropView, MotionEvent.ACTION_UP, 0, top);
        // Done ends the crop screen with RESULT_OK and leaves the result in the static
        // CropActivity.croppedBitmap.
        crop.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The frame's right and bottom edges stay 10% inside, at 180 and 90, so with the top-left
        // corner dragged to 0,0 the crop is 180 wide and 90 high.
        assertEquals(180, CropActivity.croppedBitmap.getWidth());
        assertEquals(90, CropActivity.croppedBitmap.getHeight());

        // The crop result reaches the editor with no data intent, since the bitmap travels through
        // the static field.
        shadow.receiveResult(cropping.intent, Activity.RESULT_OK, null);
        AppRun.awaitBlur(activity);
        assertEquals(160, bitmapOf(activity.previewView).getHeight());
        assertEquals(160, bitmapOf(activity.thumbPixel).getHeight());
        // The top-left pixel is pure red, so the crop kept the picture's left edge.
        assertEquals(Color.RED, bitmapOf(activity.previewView).getPixel(0, 0));
    }

    @Test
    public void cameraPhotoIsTurnedUprightForCropping() throws Exception {
        EffectsActivity activity = AppRun.launch();
        ShadowActivity shadow = pick(activity, 1);
        // Code 104 asks for write storage and camera together; the granted answers are passed in
        // the same order as the names.
        assertEquals(104, shadow.getLastRequestedPermission().requestCode);
        String[] permissions = {WRITE_EXTERNAL_STORAGE, CAMERA};
        assertArrayEquals(permissions, shadow.getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(104, permissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(100, camera.requestCode);
        // EXTRA_OUTPUT names the file the camera would write; the test writes the picture there
        // itself.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // JPEG, because the EXIF orientation tag is written into the JPEG file; ROTATE_90 says the
        // 200x100 image is to be seen turned a quarter, 100 wide and 200 high.
        writePicture(new File(output.getPath()), Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(output.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult cropping = shadow.getNextStartedActivityForResult();
        assertEquals(106, cropping.requestCode);
        // from=true marks a camera source, and key_uri carries the same output URI.
        assertTrue(cropping.intent.getBooleanExtra("from", false));
        assertEquals(output, cropping.intent.getParcelableExtra("key_uri"));
        // the upright 100x200 picture, in the frame that starts 10% inside it
        crop(cropping.intent).findViewById(R.id.btnDone).performClick();
        // The untouched frame leaves 10% on each side of the upright picture: 100 - 2 * 10 = 80
        // wide and 200 - 2 * 20 = 160 high, which holds only if the rotation was applied before
        // cropping.
        assertEquals(80, CropActivity.croppedBitmap.getWidth());
        assertEquals(160, CropActivity.croppedBitmap.getHeight());
    }

    @Test
    public void cancelLeavesTheEditorAsItWas() throws Exception {
        EffectsActivity activity = AppRun.launch();
        Bitmap shown = bitmapOf(activity.previewView);
        ShadowActivity shadow = pick(activity, 2);
        // Item 2 closes the dialog without starting anything.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A cancelled crop result must start nothing, keep the initial-blur flag set and keep the
        // very same preview bitmap, compared by identity.
        activity.onActivityResult(106, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadow.getNextStartedActivity());
        assertTrue(activity.needsInitialBlur);
        assertTrue(shown == bitmapOf(activity.previewView));
    }

    @Test
    public void denialForGoodOffersTheSettingsPage() throws Exception {
        EffectsActivity activity = AppRun.launch();
        // A denial of code 105 makes the screen show a dialog with the storage-permission message.
        activity.onRequestPermissionsResult(105, new String[]{READ_EXTERNAL_STORAGE}, new int[]{PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.external_storage_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Its positive button opens the app's details page in the settings, addressed by a
        // package: URI built from the package name.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
    }

    @Test
    public void savesThePictureAsShownAndOpensDoneScreen() throws Exception {
        EffectsActivity activity = AppRun.launch();
        // Granted up front, so the save writes without asking for permission.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // the circle moves left: the disc's left edge is sharp, its right edge blurred
        touch(activity.circleDrawer, MotionEvent.ACTION_DOWN, 160, 120);
        // The drag moves the circle 100 pixels left, from x 160 to x 60 along y 120.
        touch(activity.circleDrawer, MotionEvent.ACTION_MOVE, 60, 120);
        touch(activity.circleDrawer, MotionEvent.ACTION_UP, 60, 120);
        activity.saveButton.performClick();
        // Save asks first; the positive button confirms.
        press(DialogInterface.BUTTON_POSITIVE);

        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoneActivity.class.getName(), done.getComponent().getClassName());
        String path = done.getStringExtra("imageSaveLocation");
        // The extra imageSaveLocation names a .jpg file directly inside saveDirectory.
        assertTrue(path.startsWith(activity.saveDirectory + "/") && path.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(320, saved.getWidth());
        assertEquals(240, saved.getHeight());
        // Pixel 58 matches the sharp source and pixel 268 the glass blur, each within JPEG
        // tolerance, so the file holds the same sharp and blurred mix the screen shows after the
        // move.
        assertNear(activity.sourceBitmap.getPixel(58, 120), saved.getPixel(58, 120));
        assertNear(activity.glassBlurBitmap.getPixel(268, 120), saved.getPixel(268, 120));
        // no guide: the circle's outline is not drawn into the picture
        assertNear(activity.sourceBitmap.getPixel(120, 120), saved.getPixel(120, 120));
        // A success toast follows the write.
        assertEquals(activity.getString(R.string.save_success_message), ShadowToast.getTextOfLatestToast());

        // Building the done screen from the same intent checks that it loads the saved 320-wide
        // picture into imgDone.
        DoneActivity doneActivity = Robolectric.buildActivity(DoneActivity.class, done).setup().get();
        assertEquals(320, bitmapOf((ImageView) doneActivity.findViewById(R.id.imgDone)).getWidth());
    }

    @Test
    public void saveWaitsForYesAndForStoragePermission() throws Exception {
        EffectsActivity activity = AppRun.launch();
        // Counting first keeps the assertions true whatever the directory already held.
        int before = savedCount(activity);
        activity.saveButton.performClick();
        // A first save answered No writes nothing.
        press(DialogInterface.BUTTON_NEGATIVE);
        activity.saveButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // A second save answered Yes, without the storage permission, asks for it under code 102
        // and writes nothing yet.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(before, savedCount(activity));

        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The granted result for 102 resumes the save and writes exactly one new file.
        activity.onRequestPermissionsResult(102, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED});
        assertEquals(before + 1, savedCount(activity));
    }

    @Test
    public void failedWriteLeavesNoFileAndClaimsNoSuccess() throws Exception {
        EffectsActivity activity = AppRun.launch();
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // each name that the save takes in the next five seconds leads to a device that refuses
        // every write, as a full disc does
        long now = System.currentTimeMillis();
        // Names are millisecond times, so 5000 links cover now up to now + 4999.
        for (long time = now; time < now + 5000; time++) {
            // /dev/full opens normally but fails every write with no space left, which needs a
            // system that has that device and allows symbolic links.
            Files.createSymbolicLink(Paths.get(activity.saveDirectory, time + ".jpg"), Paths.get("/dev/full"));
        }
        activity.saveButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // exists() follows the link, which leads to an existing device, so it is false only once
        // the save has deleted the link itself; no done screen and no toast may follow.
        assertFalse(new File(activity.savedFilePath).exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }
}
