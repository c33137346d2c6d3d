// Stand-in for the Google Play Billing Library (not the real SDK): the purchase token to act on.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) {
            params.purchaseToken = token;
            return this;
        }

        /**
         * The real build throws IllegalArgumentException without a token; this one doesn't.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }

    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }
}
