// Stand-in for the support library's activity compat helper: the permission-rationale check.
package android.supporta.v4.app;

import android.app.Activity;

public class a_2 {
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
