/*
 * Read-only view of a Play Billing SkuDetails, built only inside its package.
 */
package com.aldelia.plugin.playphoneutil.iap;

/**
 * A product's store listing; getPriceAmount is the price in currency units.
 */
public class SkuDetails {
    private final com.android.billingclient.api.SkuDetails details;

    SkuDetails(com.android.billingclient.api.SkuDetails details) {
        this.details = details;
    }

    public String getSku() {
        return details.getSku();
    }

    public String getTitle() {
        return details.getTitle();
    }

    public String getDescription() {
        return details.getDescription();
    }

    public String getPrice() {
        return details.getPrice();
    }

    public String getPriceCurrencyCode() {
        return details.getPriceCurrencyCode();
    }

    public double getPriceAmount() {
        // The store gives prices in micros, millionths of a unit. For example, 990000 becomes
        // 0.99.
        return details.getPriceAmountMicros() / 1000000.0;
    }
}
