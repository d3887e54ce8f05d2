/*
 * Result callbacks for IAPInterface product and subscription queries. Each method is an empty
 * default, so subclasses override only what they use.
 */
package com.zalmetec.pixelart.iap;

import com.badlogic.gdx.utils.Array;

public class IAPSKUQueryListener {

    public void queryOk(Array<ProductGO> skuDetails) {}
    public void subscriptionQueryOk(Array<SubscriptionGO> subscriptions) {}
    public void queryError() {}
}
