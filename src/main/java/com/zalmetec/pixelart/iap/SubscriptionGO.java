/*
 * Store product details extended with subscription terms: billing period, free trial and
 * introductory pricing. As a ProductGO, it can go wherever product details are expected.
 */
package com.zalmetec.pixelart.iap;

/**
 *
 * Class where subscription details are stored
 *
 */
public class SubscriptionGO extends ProductGO {
    public String subscriptionPeriod;
    public String freeTrialPeriod;
    /**
     * A long paired with the formatted introductoryPrice string, in the same way as
     * price_amount_micros and price.
     */
    public long introductoryPriceAmountMicros;
    public String introductoryPricePeriod;
    public String introductoryPrice;
    public int introductoryPriceCycles;
    /**
     * These four fields hide the ProductGO fields of the same names. A reference typed as
     * ProductGO reads the inherited copies, which the constructor below leaves unset.
     */
    public String skuDetailsToken;
    public String developerPayload;
    public String enablePendingPurchases;
    public String subs_price_change;

    /**
     * Implicitly runs ProductGO's no-argument constructor, so every field starts at null or zero.
     */
    public SubscriptionGO(){

    }

    /**
     * Inherited fields such as title are assigned after the implicit super call, while the last
     * four assignments go to the hiding fields declared here. Of the seventeen parameters, many
     * adjacent ones are Strings, so a swapped argument compiles without complaint.
     */
    public SubscriptionGO(String title, String price, String type, String description, long price_amount_micros, String price_currency_code, String productId, String subscriptionPeriod, String freeTrialPeriod, long introductoryPriceAmountMicros, String introductoryPricePeriod, String introductoryPrice, int introductoryPriceCycles, String skuDetailsToken, String developerPayload, String enablePendingPurchases, String subs_price_change) {
        this.title = title;
        this.price = price;
        this.type = type;
        this.description = description;
        this.price_amount_micros = price_amount_micros;
        this.price_currency_code = price_currency_code;
        this.productId = productId;
        this.subscriptionPeriod = subscriptionPeriod;
        this.freeTrialPeriod = freeTrialPeriod;
        this.introductoryPriceAmountMicros = introductoryPriceAmountMicros;
        this.introductoryPricePeriod = introductoryPricePeriod;
        this.introductoryPrice = introductoryPrice;
        this.introductoryPriceCycles = introductoryPriceCycles;
        this.skuDetailsToken = skuDetailsToken;
        this.developerPayload = developerPayload;
        this.enablePendingPurchases = enablePendingPurchases;
        this.subs_price_change = subs_price_change;
    }

}
