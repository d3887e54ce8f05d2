/*
 * Checks and requests external storage read and write permissions for a host activity, reporting
 * through PermissionsCallback. Before API 23 every check reports granted at once, because runtime
 * permissions do not exist there. A request stores its callback, and notifyPermission later hands
 * an outcome to that stored callback, so it must follow a request call.
 */
package com.zalmetec.pixelart.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.zalmetec.pixelart.interfaces.PermissionsInterface;
import com.zalmetec.pixelart.listener.PermissionsCallback;

public class PermissionsManager implements PermissionsInterface {
    /**
     * Request code for the storage permission dialog.
     */
    public static final int PERMISSION_INTENT = 623;
    private Activity activity;
    private PermissionsCallback callback;

    public PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void requestExternalStoragePermission(PermissionsCallback callback) {
        // Stored so notifyPermission can deliver the dialog's outcome later.
        this.callback = callback;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // Asks for both permissions that isPermissionGranted checks. If both are already
            // granted, no request is made and the callback is not invoked here.
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_INTENT);
            }
        } else {
            callback.onPermissionGranted(true);
        }

    }

    @Override
    public void goToSettingsScreen() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void isPermissionGranted(PermissionsCallback callback) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            boolean permission = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // True only when both read and write are granted.
            callback.onPermissionGranted(permission);
        } else {
            callback.onPermissionGranted(true);
        }
    }

    @Override
    public void shouldShowPopUp(PermissionsCallback callback) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // Only the write permission is checked for a rationale; below API 23 the callback is
            // never called.
            callback.shouldShowPopUp(activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    public void notifyPermission(boolean permission) {
        // Throws NullPointerException if no request has stored a callback yet.
        callback.onPermissionGranted(permission);
    }
}
