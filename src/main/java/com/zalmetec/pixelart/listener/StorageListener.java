/*
 * Receives the downloaded image bytes from StorageInterface download calls.
 */
package com.zalmetec.pixelart.listener;

public interface StorageListener {
    void onImageDownloaded(byte[] imageBytes);
}
