// Stand-in for Huawei Ads Kit (not the real SDK): one ad request; the global request options apply to it.
package com.huawei.hms.ads;

public class AdParam {
    /** Error code of a request with no ad slot id. */
    public static final int INVALID_REQUEST = 1;

    /**
     * Takes no targeting settings here, unlike the real builder.
     */
    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
