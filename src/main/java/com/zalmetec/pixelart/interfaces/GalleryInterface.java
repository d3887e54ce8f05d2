/*
 * Delivers a gallery image path through GalleryListener, and also exposes the selected path by
 * direct return.
 */
package com.zalmetec.pixelart.interfaces;

import com.zalmetec.pixelart.listener.GalleryListener;

public interface GalleryInterface {
    void getGalleryImagePath(GalleryListener galleryListener);
    String getSelectedFilePath();
}
