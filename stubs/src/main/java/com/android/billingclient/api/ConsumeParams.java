// Stand-in for the Google Play Billing Library (not the real SDK): the purchase token to act on.
package com.android.billingclient.api;

public class ConsumeParams {
    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String token) {
            params.purchaseToken = token;
            return this;
        }

        /**
         * The real build throws IllegalArgumentException on a missing token; this one doesn't.
         */
        public ConsumeParams build() {
            return params;
        }
    }

    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }
}
