/*
 * Platform-neutral contract for in-app billing, where products are named by string ids and most
 * results come back through listener objects rather than return values. The exceptions are the two
 * purchase lists and consumeProduct, which return their results directly.
 */
package com.zalmetec.pixelart.iap;

import com.badlogic.gdx.utils.Array;

public interface IAPInterface {
    void init(IAPInitListener initListener);
    void querySkus(Array<String> skuList, IAPSKUQueryListener skuQueryListener);
    void querySubscriptionsSkus(final Array<String> skuList, final IAPSKUQueryListener skuQueryListener);
    void purchaseNonConsumable(String productId, IAPPurchaseListener purchaseListener);
    void purchaseSubscription(String subscriptionId, IAPPurchaseListener purchaseListener);
    void purchaseConsumable(String productId, IAPPurchaseListener purchaseListener);
    void restorePurchases(IAPRestoreListener restoreListener);
    Array<PurchaseDataGO> getPurchases();
    Array<PurchaseDataGO> getSubscriptions();
    /**
     * Unlike the listener-based calls, the outcome comes back as a boolean.
     */
    boolean consumeProduct(PurchaseDataGO purchase);
}
