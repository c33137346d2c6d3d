/*
 * Immutable pair of code and message. Success means exactly code 0, so every helper code and every
 * nonzero store code counts as a failure.
 */
package com.aldelia.plugin.playphoneutil.iap;

/**
 * The outcome of an IabHelper operation: a store response code (0 ok, 1 cancelled, 7 already
 * owned, ...) or a helper code below -1000, and its message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // e.g. "IabResult: OK (response: 0)".
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
