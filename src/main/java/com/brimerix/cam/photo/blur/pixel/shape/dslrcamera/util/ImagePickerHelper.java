/*
 * Keeps one shared instance that checks runtime permissions under request codes 102, 104 and 105.
 * It starts the camera with code 100 or a picker intent with code 101. The camera's output Uri and
 * the last started intent are stored, so an activity can read them back when the result or the
 * permission answer arrives.
 */
package com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ImagePickerHelper {
    private static final ImagePickerHelper instance = new ImagePickerHelper();

    private Uri cameraImageUri;
    /** The gallery intent to start once a read permission is granted. */
    private Intent savedIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
            .setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);

    public static ImagePickerHelper getInstance() {
        return instance;
    }

    public boolean checkStoragePermission(Activity activity) {
        return check(activity, 102, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean checkCameraPermission(Activity activity) {
        // The camera flow needs write access to storage as well as the camera.
        return check(activity, 104, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    public boolean checkReadPermission(Activity activity) {
        return check(activity, 105, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** True when every permission is held; else asks for them all under the request code. */
    private boolean check(Activity activity, int requestCode, String... permissions) {
        // At the first permission not held, the whole list is requested, granted ones included,
        // and false is returned; the answer reaches the activity later under requestCode.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    /** Starts the camera writing its photo to a new file whose Uri is kept. */
    public void openCamera(Activity activity) {
        // Names the file after the current time in milliseconds and puts it in the app's external
        // pictures folder.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                System.currentTimeMillis() + ".jpg");
        cameraImageUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        activity.startActivityForResult(intent, 100);
    }

    public Uri getCameraImageUri() {
        return cameraImageUri;
    }

    public void startIntent(Activity activity, Intent intent) {
        // Replaces the default open-document intent, so getSavedIntent returns the last intent
        // started here.
        savedIntent = intent;
        activity.startActivityForResult(intent, 101);
    }

    public Intent getSavedIntent() {
        return savedIntent;
    }
}
