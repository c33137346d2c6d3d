// Stand-in for the Amazon In-App Purchasing SDK (not the real SDK): product data made from the requested SKU.
package com.amazon.device.iap.model;

public class Product {
    private final String sku;

    public Product(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return "Product " + sku;
    }

    public String getProductType() {
        return "CONSUMABLE";
    }

    /**
     * The price is fixed here, while the real store gives each product its own price.
     */
    public String getPrice() {
        return "$0.99";
    }

    public String getSmallIconUrl() {
        return "";
    }
}
