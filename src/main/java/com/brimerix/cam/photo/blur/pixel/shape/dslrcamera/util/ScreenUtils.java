/*
 * Reads the platform's config_showNavigationBar flag; getIdentifier returns 0 when that resource
 * is absent, which yields false.
 */
package com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    /** Whether the system shows an on-screen navigation bar. */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }
}
