/*
 * Shows a dialog that explains a missing permission. Its positive button opens this app's details
 * page in the system settings; cancel only closes the dialog.
 */
package com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.brimerix.pixel.blur.editor.R;

public class PermissionDialogs {

    /** Tells why a permission is needed; its button opens this app's page in the system settings. */
    public static void showSettingsDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_needed)
                .setMessage(message)
                .setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package Uri built from this app's name is what selects this app's
                        // own details page.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
