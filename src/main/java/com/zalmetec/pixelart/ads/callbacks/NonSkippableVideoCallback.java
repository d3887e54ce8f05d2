/*
 * Receives the lifecycle events of a non-skippable video ad, from loading through finishing and
 * closing.
 */
package com.zalmetec.pixelart.ads.callbacks;

public interface NonSkippableVideoCallback {

     void onNonSkippableVideoLoaded();

     void onNonSkippableVideoFailedToLoad();

     void onNonSkippableVideoShown();

     void onNonSkippableVideoFinished();

     void onNonSkippableVideoClosed();
}
