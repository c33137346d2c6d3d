// Stand-in for the Amazon In-App Purchasing SDK (not the real SDK): how a receipt was fulfilled.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    /**
     * The real enum also has UNAVAILABLE.
     */
    FULFILLED
}
