/*
 * Receives rewarded video events; on finish it passes the reward amount and name.
 */
package com.zalmetec.pixelart.ads.callbacks;

public interface RewardedVideoCallback {

    void onRewardedVideoLoaded();

    void onRewardedVideoFailedToLoad();

    void onRewardedVideoShown();

    void onRewardedVideoFinished(int amount, String name);

    void onRewardedVideoClosed();
}
