// Stand-in for the Appnext SDK (not the real SDK): an interstitial.
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.Ad;

public class Interstitial extends Ad {
    public final InterstitialConfig config;

    public Interstitial(Context context, String placementId, InterstitialConfig config) {
        super(context, placementId);
        this.config = config;
    }
}
