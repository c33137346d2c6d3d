// Stand-in for Huawei Ads Kit (not the real SDK): holds the request options that every ad request follows.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    private static RequestOptions requestOptions;

    /**
     * Does nothing here, unlike the real SDK, which starts up on this call.
     */
    public static void init(Context context) {
    }

    public static RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public static void setRequestOptions(RequestOptions options) {
        requestOptions = options;
    }
}
