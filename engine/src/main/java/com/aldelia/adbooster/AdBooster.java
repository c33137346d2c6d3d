/*
 * Static on/off switch over two native calls. The switch gates only the readiness check, so
 * showInterstital calls native code even while the booster is disabled.
 */
package com.aldelia.adbooster;

/**
 * The engine's fallback ads: when a placement plays no unit, the engine's own interstitial is
 * shown if the engine has one ready for the plug-in. Those ads live on the engine's native side;
 * while the booster is disabled it reports none ready.
 */
public class AdBooster {
    private static boolean _enable = true;

    public static boolean isEnable() {
        return _enable;
    }

    public static void setEnable(boolean enable) {
        _enable = enable;
    }

    public static boolean isReadyForPlugin(String pluginName) {
        // Short-circuits, so the native side is not asked while the booster is disabled.
        return _enable && nativeIsReadyForPlugin(pluginName);
    }

    public static void showInterstital() {
        nativeShowInterstitial();
    }

    private static native boolean nativeIsReadyForPlugin(String pluginName);

    private static native void nativeShowInterstitial();
}
