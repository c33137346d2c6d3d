// Stand-in for the Google Play Billing Library (not the real SDK): product details made from the requested id.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return type + " product " + sku;
    }

    /**
     * Every product costs a fixed 0.99 USD here; real details carry the listed price.
     */
    public String getPrice() {
        return "$0.99";
    }

    public String getPriceCurrencyCode() {
        return "USD";
    }

    public long getPriceAmountMicros() {
        return 990000L;
    }
}
