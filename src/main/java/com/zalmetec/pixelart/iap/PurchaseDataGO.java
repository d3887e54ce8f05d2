package com.zalmetec.pixelart.iap;

/**
 *
 * Class where one purchase is stored, read by Json from Play's INAPP_PURCHASE_DATA. Json refuses
 * unknown keys, so every key of that data has a field.
 *
 */
public class PurchaseDataGO {
    /**
     * Null for a promo code.
     */
    public String orderId;
    public String packageName;
    public String productId;
    /**
     * Milliseconds since the epoch.
     */
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;
    public boolean autoRenewing;
    public boolean acknowledged;
    public int quantity;

    public PurchaseDataGO(){

    }
}
