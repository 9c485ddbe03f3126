package com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapLoader {

    /** Scales the bitmap, up or down, to fit inside maxWidth x maxHeight, keeping its aspect ratio. */
    public static Bitmap resize(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
