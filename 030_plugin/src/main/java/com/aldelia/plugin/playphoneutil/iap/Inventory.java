/*
 * Filled by IabHelper through the two package-private maps and read by callers through the
 * getters. Both maps keep insertion order.
 */
package com.aldelia.plugin.playphoneutil.iap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one queryInventoryAsync found: the owned purchases and the details of the queried SKUs.
 */
public class Inventory {
    final Map<String, SkuDetails> details = new LinkedHashMap<String, SkuDetails>();
    final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public List<SkuDetails> getSkuList() {
        // Returns a copy in the order the details were added, so changing it leaves the inventory
        // as is.
        return new ArrayList<SkuDetails>(details.values());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
