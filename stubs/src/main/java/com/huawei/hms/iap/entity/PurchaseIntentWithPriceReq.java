// Stand-in for Huawei IAP (not the real SDK): asks to buy a product at a price the game sets.
package com.huawei.hms.iap.entity;

public class PurchaseIntentWithPriceReq {
    private String currency;
    private int priceType;
    private String productName;
    private String amount;
    private String productId;
    private String country;
    private String developerPayload;

    public void setCurrency(String s) { currency = s; }
    public String getCurrency() { return currency; }
    public void setPriceType(int t) { priceType = t; }
    public int getPriceType() { return priceType; }
    /**
     * setSdkChannel, setServiceCatalog and setReservedInfor drop their values here, whereas the
     * real request keeps them to send to the store.
     */
    public void setSdkChannel(String s) { }
    public void setProductName(String s) { productName = s; }
    public String getProductName() { return productName; }
    public void setAmount(String s) { amount = s; }
    public String getAmount() { return amount; }
    public void setProductId(String s) { productId = s; }
    public String getProductId() { return productId; }
    public void setServiceCatalog(String s) { }
    public void setCountry(String s) { country = s; }
    public String getCountry() { return country; }
    public void setReservedInfor(String s) { }
    public void setDeveloperPayload(String s) { developerPayload = s; }
    public String getDeveloperPayload() { return developerPayload; }
}
