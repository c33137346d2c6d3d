// Stand-in for the Google Play Billing Library (not the real SDK): a response code and its message.
package com.android.billingclient.api;

public class BillingResult {
    public static final class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int code) {
            result.code = code;
            return this;
        }

        public Builder setDebugMessage(String message) {
            result.message = message;
            return this;
        }

        public BillingResult build() {
            return result;
        }
    }

    private int code;
    private String message = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return code;
    }

    public String getDebugMessage() {
        return message;
    }
}
