// Stand-in for the Google Play Billing Library (not the real SDK): what one purchase flow buys.
package com.android.billingclient.api;

public class BillingFlowParams {
    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails details) {
            params.skuDetails = details;
            return this;
        }

        public Builder setObfuscatedAccountId(String id) {
            params.accountId = id;
            return this;
        }

        public Builder setObfuscatedProfileId(String id) {
            params.profileId = id;
            return this;
        }

        /**
         * Returns params even with no SkuDetails set, unlike the Billing Library, which throws.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    SkuDetails skuDetails;
    String accountId;
    String profileId;

    public static Builder newBuilder() {
        return new Builder();
    }
}
