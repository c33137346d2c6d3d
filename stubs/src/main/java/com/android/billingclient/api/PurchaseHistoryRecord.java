// Stand-in for the Google Play Billing Library (not the real SDK): a purchase as the history lists it.
package com.android.billingclient.api;

/**
 * Lacks the real class's getSignature and getPurchaseTime.
 */
public class PurchaseHistoryRecord {
    private final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }
}
