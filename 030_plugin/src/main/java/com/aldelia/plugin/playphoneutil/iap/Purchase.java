/*
 * Wraps a Play Billing purchase. IabHelper reads the wrapped object for its JSON, signature and
 * token.
 */
package com.aldelia.plugin.playphoneutil.iap;

/**
 * A purchase the store reported, with the token that consumes it.
 */
public class Purchase {
    final com.android.billingclient.api.Purchase purchase;

    Purchase(com.android.billingclient.api.Purchase purchase) {
        this.purchase = purchase;
    }

    public String getSku() {
        return purchase.getSku();
    }

    public String getDeveloperPayload() {
        // Always empty, since no payload is read from the wrapped purchase.
        return "";
    }

    @Override
    public String toString() {
        return "Purchase: " + purchase.getOriginalJson();
    }
}
