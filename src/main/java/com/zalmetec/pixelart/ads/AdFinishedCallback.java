/*
 * Callback run once an ad has finished, so the caller can resume.
 */
package com.zalmetec.pixelart.ads;

public interface AdFinishedCallback {
    void onFinished();
}
