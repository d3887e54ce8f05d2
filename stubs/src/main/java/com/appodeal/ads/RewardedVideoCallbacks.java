// Stand-in for Appodeal's RewardedVideoCallbacks (only what the stand-in's show() calls).
package com.appodeal.ads;

public interface RewardedVideoCallbacks {
    void onRewardedVideoFinished(double amount, String name);
}
