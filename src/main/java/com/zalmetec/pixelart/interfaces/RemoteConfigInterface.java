/*
 * Read-only access to tunable integer values such as item prices, rewards and an interstitial
 * timer, plus one boolean flag. setCallback, the only method that is not a getter, registers a
 * Callback.
 */
package com.zalmetec.pixelart.interfaces;

import com.zalmetec.pixelart.listener.Callback;

public interface RemoteConfigInterface {
    int getBucketPrice();

    int getSprayPrice();

    int getBombPrice();

    int getPaintBrushPrice();

    int getPaintRollerPrice();

    int getDailySubscriptionPrice();

    int getShareGameCoinsReward();

    int getShareImageCoinsReward();

    int getShareImagePixelsReward();

    int getVideoRewardCoins();

    int getInterstitialTimer();

    int getFinishedReward();

    int getColoredReward();

    boolean getFacebookLoginEnabled();

    void setCallback(Callback remoteConfigCallback);
}
