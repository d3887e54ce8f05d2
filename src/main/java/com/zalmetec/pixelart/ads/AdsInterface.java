/*
 * Platform ad operations: consent checking and updating, banner load/show/hide/unload,
 * interstitial and rewarded video loading and showing with a finish callback, and an interstitial
 * loaded-status query.
 */
package com.zalmetec.pixelart.ads;

import com.zalmetec.pixelart.ads.callbacks.AdLoadedCallback;

public interface AdsInterface {
    void checkConsent(ConsentListener listener);
    void updateConsent(int whichConsent);
    void loadBanner();
    void showBanner();
    void hideBanner();
    void unloadBanner();

    void showInterstitial(AdFinishedCallback callback);
    void loadIntestitial();

    void loadRewardedVideo();
    void showVideo(AdFinishedCallback callback);
    void isInterstitalLoaded(AdLoadedCallback callback);
}
