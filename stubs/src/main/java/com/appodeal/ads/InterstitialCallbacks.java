// Stand-in for Appodeal's InterstitialCallbacks (only what the stand-in's show() calls).
package com.appodeal.ads;

public interface InterstitialCallbacks {
    void onInterstitialClosed();
}
