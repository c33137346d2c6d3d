/*
 * Replaces AdBooster's native methods under Robolectric, recording each call with EngineCalls;
 * readiness comes from the static ready field, false until a test sets it.
 */
package com.aldelia.host;

import com.aldelia.adbooster.AdBooster;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdBooster.class)
public class ShadowAdBooster {
    /** Whether the engine has a fallback interstitial ready. */
    public static boolean ready;

    /**
     * Answers with the same ready value whatever plug-in name is asked about; the name is only
     * recorded.
     */
    @Implementation
    protected static boolean nativeIsReadyForPlugin(String pluginName) {
        EngineCalls.record("AdBooster.nativeIsReadyForPlugin", pluginName);
        return ready;
    }

    @Implementation
    protected static void nativeShowInterstitial() {
        EngineCalls.record("AdBooster.nativeShowInterstitial");
    }
}
