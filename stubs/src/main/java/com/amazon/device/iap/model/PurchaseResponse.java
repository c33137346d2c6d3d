// Stand-in for the Amazon In-App Purchasing SDK (not the real SDK): the answer to purchase.
package com.amazon.device.iap.model;

public class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, ALREADY_PURCHASED, INVALID_SKU, FAILED, NOT_SUPPORTED }

    private final String requestId;
    private final UserData userData;
    private final Receipt receipt;
    private final RequestStatus status;

    public PurchaseResponse(String requestId, UserData userData, Receipt receipt, RequestStatus status) {
        this.requestId = requestId;
        this.userData = userData;
        this.receipt = receipt;
        this.status = status;
    }

    /**
     * This is a String here, while the real response returns a RequestId.
     */
    public String getRequestId() {
        return requestId;
    }

    public UserData getUserData() {
        return userData;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }
}
