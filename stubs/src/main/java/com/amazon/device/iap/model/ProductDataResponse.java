// Stand-in for the Amazon In-App Purchasing SDK (not the real SDK): the answer to getProductData.
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

public class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus status;
    private final Set<String> unavailableSkus;
    private final Map<String, Product> products;

    /**
     * The real response also carries a request id, and this one has none.
     */
    public ProductDataResponse(RequestStatus status, Set<String> unavailableSkus, Map<String, Product> products) {
        this.status = status;
        this.unavailableSkus = unavailableSkus;
        this.products = products;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }

    public Map<String, Product> getProductData() {
        return products;
    }
}
