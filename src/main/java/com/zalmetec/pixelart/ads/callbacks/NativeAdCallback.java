/*
 * Receives loaded native ads, either as a single object or as a list.
 */
package com.zalmetec.pixelart.ads.callbacks;

import com.zalmetec.pixelart.data.NativeAdObject;

import java.util.ArrayList;

public interface NativeAdCallback {

    void onNativeLoaded(NativeAdObject object);

    void onNativeLoaded(ArrayList<NativeAdObject> objects);
}
