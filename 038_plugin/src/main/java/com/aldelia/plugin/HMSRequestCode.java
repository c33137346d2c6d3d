/*
 * Offsets each feature's request code from a shared base.
 */
package com.aldelia.plugin;

public class HMSRequestCode {
    public static int baseValue = 19000;

    public static int getReqCode(int offset) {
        return baseValue + offset;
    }
}
