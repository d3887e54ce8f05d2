/*
 * Result sink for FirestoreInterface reads. Every method is an empty default, so each caller
 * overrides only the callbacks its query can trigger.
 */
package com.zalmetec.pixelart.listener;

import com.zalmetec.pixelart.data.AchievementGO;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.data.UserData;

import java.util.ArrayList;
import java.util.Map;

public class FirestoreListener {
    public void onUserDataReceived(UserData userData) {}
    public void onGalleryReceived(ArrayList<ImageInfo> imageInfos) {}
    public void onAchievementsReceived(ArrayList<AchievementGO> achievements) {}
    public void onError(Exception e) {}
    public void getImageList(ArrayList<ImageInfo> pictures) {}
    public void onFollowersReceived(ArrayList<String> arrayList) {}
    /**
     * Takes a raw Map, so the receiver must know the expected keys and cast the values itself.
     */
    public void onInfoReceived(Map info){}
}
