// Stand-in for the AdColony SDK (not the real SDK): keeps the app options it is given.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private String userId;
    private String consent;
    private boolean gdprRequired;

    public AdColonyAppOptions setUserID(String id) {
        userId = id;
        return this;
    }

    public String getUserID() {
        return userId;
    }

    public AdColonyAppOptions setGDPRConsentString(String s) {
        consent = s;
        return this;
    }

    public String getGDPRConsentString() {
        return consent;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        gdprRequired = required;
        return this;
    }

    public boolean getGDPRRequired() {
        return gdprRequired;
    }
}
