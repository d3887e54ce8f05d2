/*
 * Uploads and downloads images as raw byte arrays, keyed by user or image id. Uploads report
 * through UploadListener and downloads through StorageListener, while removeStoredProfilePhoto
 * reports nothing.
 */
package com.zalmetec.pixelart.interfaces;

import com.zalmetec.pixelart.listener.StorageListener;
import com.zalmetec.pixelart.listener.UploadListener;

public interface StorageInterface {
    void uploadProfilePhoto(String userId, byte[] source, UploadListener listener);
    void uploadCreatedImage(String imageId, byte[] source, UploadListener listener);
    void downloadProfilePhoto(String userId, StorageListener storageListener);
    void downloadImage(String imageId, StorageListener storageListener);
    void removeStoredProfilePhoto(String imageId);
}
