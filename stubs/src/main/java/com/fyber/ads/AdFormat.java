// Stand-in for the Fyber SDK 8 (not the real SDK): the kinds of ad a requester asks for.
package com.fyber.ads;

public enum AdFormat {
    OFFER_WALL,
    INTERSTITIAL,
    REWARDED_VIDEO
}
