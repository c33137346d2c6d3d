// Stand-in for the Amazon In-App Purchasing SDK (not the real SDK): one paid purchase.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt {
    private final String receiptId;
    private final String sku;

    public Receipt(String receiptId, String sku) {
        this.receiptId = receiptId;
        this.sku = sku;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Receipts are never canceled here, unlike real receipts.
     */
    public boolean isCanceled() {
        return false;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("receiptId", receiptId).put("sku", sku);
    }
}
