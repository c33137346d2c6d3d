// Stand-in for Google Mobile Ads (not the real SDK): records the app id and sound settings it is given.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        // This stub only logs; the real call starts the SDK.
        Log.i("Ads", "initialize " + appId);
    }

    public static void setAppMuted(boolean muted) {
        Log.i("Ads", "setAppMuted " + muted);
    }

    public static void setAppVolume(float volume) {
        Log.i("Ads", "setAppVolume " + volume);
    }
}
