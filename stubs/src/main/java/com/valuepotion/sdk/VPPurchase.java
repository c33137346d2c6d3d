// Stand-in for the ValuePotion SDK (not the real SDK): an in-app purchase that an ad asks for.
package com.valuepotion.sdk;

public class VPPurchase {
    private final String name;
    private final String productId;
    private final int quantity;
    private final String campaignId;
    private final String contentId;

    public VPPurchase(String name, String productId, int quantity, String campaignId, String contentId) {
        this.name = name;
        this.productId = productId;
        this.quantity = quantity;
        this.campaignId = campaignId;
        this.contentId = contentId;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getContentId() {
        return contentId;
    }
}
