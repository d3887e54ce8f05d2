/*
 * Receives integer status results for the location and storage permission requests.
 */
package com.zalmetec.pixelart.ads.callbacks;

public interface PermissionCallback {
    void accessCoarseLocationResponse(int status);
    void writeExternalStorageResponse(int status);
}
