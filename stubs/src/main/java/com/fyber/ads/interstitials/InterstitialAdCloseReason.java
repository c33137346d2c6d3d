// Stand-in for the Fyber SDK 8 (not the real SDK): why an interstitial screen closed.
package com.fyber.ads.interstitials;

public enum InterstitialAdCloseReason {
    /**
     * Only one reason in this stub; the SDK's enum has more.
     */
    ReasonUserClosedAd
}
