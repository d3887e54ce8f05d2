/*
 * Success or failure notice for StorageInterface uploads; both methods default to no-ops.
 */
package com.zalmetec.pixelart.listener;

public class UploadListener {
    public void onUploadCompleted() {}
    public void onUploadError() {}
}
