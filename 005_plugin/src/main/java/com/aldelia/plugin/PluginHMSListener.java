/*
 * Declares static native callbacks implemented in native code, which carry association data and
 * check-response fields. Because they have no Java body, calling them before the native library is
 * loaded throws UnsatisfiedLinkError.
 */
package com.aldelia.plugin;

public class PluginHMSListener {

    public static native void onAssociateDataResponse(String serviceName, String response);
    public static native void onCheckResponse(
            String ts,
            String paySign,
            int errCode,
            boolean isEnvReady,
            boolean isSandboxUser,
            int needProtectMode,
            boolean isNeedReal,
            boolean isAddictUser,
            boolean isMinor,
            int minorProtectMode);


}
