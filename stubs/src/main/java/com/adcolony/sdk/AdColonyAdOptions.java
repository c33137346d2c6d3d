// Stand-in for the AdColony SDK (not the real SDK): the V4VC pop-up options of a request; they mark a rewarded zone.
package com.adcolony.sdk;

public class AdColonyAdOptions {
    boolean confirmation;
    boolean results;

    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        confirmation = enable;
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        results = enable;
        return this;
    }
}
