/*
 * Receives a yes-or-no answer to whether an ad is loaded.
 */
package com.zalmetec.pixelart.ads.callbacks;

public interface AdLoadedCallback {
    void adStatus(boolean loaded);
}
