/*
 * Plain mutable holder for one store product's details. It is filled either field by field after
 * the no-argument constructor, or all at once by the eleven-argument one.
 */
package com.zalmetec.pixelart.iap;

/**
 *
 * Class where product details are stored
 *
 */
public class ProductGO {
    public String title;
    public String price;
    public String type;
    public String description;
    /**
     * Kept as a long next to the formatted price string; the name marks it as micros, so a price
     * of 1.99 would be stored as 1990000 in price_currency_code.
     */
    public long price_amount_micros;
    public String price_currency_code;
    public String productId;
    public String skuDetailsToken;
    public String developerPayload;
    public String enablePendingPurchases;
    public String subs_price_change;

    /**
     * Leaves every String null and price_amount_micros at 0; the SubscriptionGO constructors run
     * this through their implicit super call.
     */
    public ProductGO(){

    }

    /**
     * Copies each argument into the field of the same name without checks, so null or empty values
     * pass straight through. Many adjacent parameters are Strings, so the compiler will not catch
     * two swapped arguments.
     */
    public ProductGO(String title, String price, String type, String description, long price_amount_micros, String price_currency_code, String productId, String skuDetailsToken, String developerPayload, String enablePendingPurchases, String subs_price_change) {
        this.title = title;
        this.price = price;
        this.type = type;
        this.description = description;
        this.price_amount_micros = price_amount_micros;
        this.price_currency_code = price_currency_code;
        this.productId = productId;
        this.skuDetailsToken = skuDetailsToken;
        this.developerPayload = developerPayload;
        this.enablePendingPurchases = enablePendingPurchases;
        this.subs_price_change = subs_price_change;
    }

}
