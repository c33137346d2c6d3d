package com.aldelia.plugin;

/**
 * Built by AldeLiaAmazon.initIAP from one entry of the "items" JSON.
 */
public class AmazonIapItem {
    public String productId;
    public String name;
    // 0-consumable, 1-nonconsume
    public int type = 0;
}
