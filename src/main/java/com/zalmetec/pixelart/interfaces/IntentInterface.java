/*
 * Sharing, camera, storage and invitation actions handed to the platform. Only takePictureIntent
 * and facebookIntent report back, through GalleryListener and Callback respectively; the rest
 * return nothing.
 */
package com.zalmetec.pixelart.interfaces;

import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.listener.GalleryListener;

public interface IntentInterface {
    void shareIntent(String shareSubject, String shareBody);
    void takePictureIntent(GalleryListener galleryListener);
    void instagramIntent(String name, String uri);
    void toStorage(String imagePath);
    void facebookIntent(String shareText, Callback uploadCallback);
    void whatsappInvite(String senderId, String title, String imagePath);
    void facebookInvite(String senderId, String title, String imagePath);
    /**
     * Unlike the other two invite calls, it also takes a category.
     */
    void instagramInvite(String senderId, String title, String imagePath, String category);
}
