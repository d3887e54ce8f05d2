// Stand-in for the Appodeal ads SDK: ads are always loaded; show() runs an ad's finished or closed callback at once.
// Prints each call. Ad type flags have the real values.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int REWARDED_VIDEO = 128;
    private static InterstitialCallbacks interstitialCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    private static void print(String call) { System.out.println("Appodeal: " + call); }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        print("initialize " + adTypes + " consent=" + consent);
    }

    public static void disableNetwork(Context context, String network) { print("disableNetwork " + network); }

    public static void updateConsent(boolean consent) { print("updateConsent " + consent); }

    public static boolean isLoaded(int adTypes) { return true; }

    public static void cache(Activity activity, int adTypes) { print("cache " + adTypes); }

    public static boolean show(Activity activity, int adTypes) {
        print("show " + adTypes);
        if (adTypes == INTERSTITIAL && interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialClosed();
        } else if (adTypes == REWARDED_VIDEO && rewardedVideoCallbacks != null) {
            // The reward is always 1 "coins" here, whereas the SDK passes the amount and currency
            // set for the placement; also unlike the SDK, no onRewardedVideoClosed follows.
            rewardedVideoCallbacks.onRewardedVideoFinished(1, "coins");
        }
        return true;
    }

    public static void hide(Activity activity, int adTypes) { print("hide " + adTypes); }

    public static void destroy(int adTypes) { print("destroy " + adTypes); }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) { interstitialCallbacks = callbacks; }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) { rewardedVideoCallbacks = callbacks; }
}
