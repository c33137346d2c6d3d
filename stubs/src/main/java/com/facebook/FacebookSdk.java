// Stand-in for the Facebook SDK (not the real SDK): remembers the app it runs in.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Null before sdkInitialize here; the SDK throws.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
