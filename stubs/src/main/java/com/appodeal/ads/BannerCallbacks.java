// Stand-in for Appodeal's BannerCallbacks (only what the stand-in's show() calls).
package com.appodeal.ads;

public interface BannerCallbacks {
    void onBannerShown();
}
