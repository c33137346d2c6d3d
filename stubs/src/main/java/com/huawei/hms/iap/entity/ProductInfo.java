// Stand-in for Huawei IAP (not the real SDK): a product's details, made from its id and type at one test price.
package com.huawei.hms.iap.entity;

public class ProductInfo {
    /**
     * Every product costs this fixed 990000 micros, which getPrice shows as "EUR 0.99" (990000 /
     * 10000 = 99, then / 100.0); real prices come from the store's product setup.
     */
    private static final long MICROS_PRICE = 990000;
    private final String productId;
    private final int priceType;

    public ProductInfo(String productId, int priceType) {
        this.productId = productId;
        this.priceType = priceType;
    }

    public String getProductId() { return productId; }
    public int getPriceType() { return priceType; }
    public String getProductName() { return productId; }
    public String getProductDesc() { return ""; }
    public String getCurrency() { return "EUR"; }
    public long getMicrosPrice() { return MICROS_PRICE; }
    public String getPrice() { return "EUR " + MICROS_PRICE / 10000 / 100.0; }
    public long getOriginalMicroPrice() { return MICROS_PRICE; }
    public String getOriginalLocalPrice() { return getPrice(); }
    public String getSubPeriod() { return priceType == 2 ? "P1M" : null; }
    public String getSubSpecialPrice() { return null; }
    public long getSubSpecialPriceMicros() { return 0; }
    public String getSubSpecialPeriod() { return null; }
    public int getSubSpecialPeriodCycles() { return 0; }
    public String getSubFreeTrialPeriod() { return null; }
    public String getSubGroupId() { return priceType == 2 ? productId : null; }
    public String getSubGroupTitle() { return priceType == 2 ? productId : null; }
    public int getSubProductLevel() { return priceType == 2 ? 1 : 0; }
}
