// Stand-in for Huawei IAP (not the real SDK): asks for the purchases of one product type.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) { this.priceType = priceType; }
    public int getPriceType() { return priceType; }
}
