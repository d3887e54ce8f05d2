/*
 * Receives banner ad events: loaded, failed to load, shown and clicked.
 */
package com.zalmetec.pixelart.ads.callbacks;

public interface BannerCallback {

    void onBannerLoaded();

    void onBannerFailedToLoad();

    void onBannerShown();

    void onBannerClicked();
}
