/*
 * Outcome of one purchase call: success carries the product id, and failure carries nothing.
 */
package com.zalmetec.pixelart.iap;

public interface IAPPurchaseListener {
    void purchaseOk(String productId);
    void purchaseError();
}
