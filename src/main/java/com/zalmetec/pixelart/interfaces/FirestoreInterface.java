/*
 * Remote data operations for users, galleries, images, achievements and counters. Reads take a
 * FirestoreListener and return nothing, so their results arrive only through its callbacks. Writes
 * take plain values and report neither a result nor an error back to the caller.
 */
package com.zalmetec.pixelart.interfaces;

import com.zalmetec.pixelart.data.UserData;
import com.zalmetec.pixelart.listener.FirestoreListener;

import java.util.Date;

public interface FirestoreInterface {
    void getAuthorInfo(String id, FirestoreListener firestoreListener);
    void getGallery(String id, FirestoreListener firestoreListener);
    void getProfileInfo(String id, FirestoreListener firestoreListener);
    void getImageInfo(String id, FirestoreListener firestoreListener);
    void getRemovedImages(String id, FirestoreListener firestoreListener);
    void getAchievements(String userId, FirestoreListener firestoreListener);
    /**
     * Unlike the other reads, these two feed calls take no id, only the listener.
     */
    void getPagedImageFeed(FirestoreListener firestoreListener);
    void getZalmetecImageFeed(FirestoreListener firestoreListener);
    void updateUser(UserData user);
    void updateColoredImageCounter(String imageId);
    void updateLikeCounter(String imageId, boolean increment);
    /**
     * Takes three booleans in a row, so arguments must follow the order shared, visible, deleted;
     * the compiler cannot catch a swap.
     */
    void updateUserGallery(String id, String pictureId, String category, boolean shared, boolean visible, boolean deleted);
    void updateLikesUserCounter(String userId, boolean increment);
    /**
     * Takes both a step count and separate increment and unlocked flags, each of which callers
     * must pass explicitly.
     */
    void updateAchievement(String userId, String achievementId, int achievementSteps, boolean increment, boolean unlocked);
    void updateColoredUserCounter(String userId, String imageId, int achToUnlock);
    void updateFollowing(String userId, String imageId, boolean follow);
    void removeDeletedNotification(String pictureId);
    void resetCounters(String id);
    void insertImage(String id, Date date, int totalFill, String category);
    void createNewUser(UserData user);
    void updateCreatedImages(String userId, String imageId, boolean isCreated);
}
