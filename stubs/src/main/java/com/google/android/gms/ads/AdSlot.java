// Stand-in for Google Mobile Ads (not the real SDK): the listener, id and load state that a
// banner and an interstitial share.
package com.google.android.gms.ads;

class AdSlot {
    AdListener listener = new AdListener() {};
    String adUnitId = "";
    boolean loading;
    boolean loaded;

    void load(AdRequest request) {
        loading = true;
        AdRequest.load(adUnitId, request, new Runnable() {
            public void run() {
                loading = false;
                loaded = true;
                listener.onAdLoaded();
            }
        }, new AdRequest.ErrorCallback() {
            public void onError(int code) {
                loading = false;
                listener.onAdFailedToLoad(code);
            }
        });
    }
}
