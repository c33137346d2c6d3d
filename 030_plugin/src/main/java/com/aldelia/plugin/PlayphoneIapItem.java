/*
 * Public fields only. type defaults to consumable when not set.
 */
package com.aldelia.plugin;

/**
 * Built by AldeLiaPlayphone.init from one entry of the "items" JSON.
 */
public class PlayphoneIapItem {
    public String productId;
    public String name;
    // 0-consumable, 1-nonconsume
    public int type = 0;
}
