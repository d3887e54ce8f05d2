/*
 * Receives interstitial ad lifecycle events, from loading (with a preCache flag) to closing.
 */
package com.zalmetec.pixelart.ads.callbacks;

public interface InterstitialCallback {

    void onInterstitialLoaded(boolean preCache);

    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();
}
