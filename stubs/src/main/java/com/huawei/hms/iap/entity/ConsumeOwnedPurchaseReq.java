// Stand-in for Huawei IAP (not the real SDK): asks to consume the purchase a token names.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public void setPurchaseToken(String token) { purchaseToken = token; }
    public String getPurchaseToken() { return purchaseToken; }
}
