// Stand-in for the Google Play Billing Library (not the real SDK): the SKUs of one details query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = new ArrayList<String>(skus);
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }

    List<String> skus = new ArrayList<String>();
    /**
     * Type defaults to inapp here; the real build throws IllegalArgumentException without one.
     */
    String type = BillingClient.SkuType.INAPP;

    public static Builder newBuilder() {
        return new Builder();
    }
}
