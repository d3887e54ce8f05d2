package com.zalmetec.pixelart.data;

/**
 * A loaded native ad, as NativeAdCallback hands it on. Nothing reads its content yet.
 */
public class NativeAdObject {

}
