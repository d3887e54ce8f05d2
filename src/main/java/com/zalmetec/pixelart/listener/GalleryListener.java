/*
 * Receives a file path from GalleryInterface or from IntentInterface.takePictureIntent.
 */
package com.zalmetec.pixelart.listener;

public interface GalleryListener {
    void pathListener(String filePath);
}
