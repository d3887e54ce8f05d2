/*
 * Storage-permission queries and requests, each answered through a PermissionsCallback rather than
 * a return value. goToSettingsScreen is the only call without a callback.
 */
package com.zalmetec.pixelart.interfaces;

import com.zalmetec.pixelart.listener.PermissionsCallback;

public interface PermissionsInterface {
    void isPermissionGranted(PermissionsCallback permissionsCallback);
    void shouldShowPopUp(PermissionsCallback permissionsCallback);
    void requestExternalStoragePermission(PermissionsCallback permissionsCallback);
    void goToSettingsScreen();
}
