// Stand-in for the Fyber SDK 8 (not the real SDK): why a request was not sent.
package com.fyber.requesters;

public enum RequestError {
    /**
     * Only one value here; the SDK's enum has many.
     */
    SDK_NOT_STARTED("Fyber has not been started with an app id");

    private final String description;

    RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
