/*
 * Answers for PermissionsInterface queries; both methods default to doing nothing.
 */
package com.zalmetec.pixelart.listener;

public class PermissionsCallback {
    public void onPermissionGranted(boolean isGranted) {}
    public void shouldShowPopUp(boolean shouldShow) {}
}
