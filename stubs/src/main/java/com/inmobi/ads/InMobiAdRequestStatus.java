// Stand-in for the InMobi SDK 5 (not the real SDK): why an ad request failed.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    /**
     * Only a message is kept; the SDK's status also has a code from getStatusCode.
     */
    public String getMessage() {
        return message;
    }

    static InMobiAdRequestStatus check(long placementId) {
        if (!com.inmobi.sdk.InMobiSdk.isInitialized()) {
            return new InMobiAdRequestStatus("The SDK is not initialised with an account id");
        }
        return placementId > 0 ? null : new InMobiAdRequestStatus("Invalid placement id " + placementId);
    }
}
