/*
 * Replaces PluginHMSListener's native callbacks under Robolectric; each records its name and every
 * argument with EngineCalls.
 */
package com.aldelia.host;

import com.aldelia.plugin.PluginHMSListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginHMSListener.class)
public class ShadowPluginHMSListener {
    @Implementation
    protected static void onAssociateDataResponse(String serviceName, String response) {
        EngineCalls.record("PluginHMSListener.onAssociateDataResponse", serviceName, response);
    }

    /**
     * All ten check values are recorded in parameter order, from the timestamp and pay signature
     * through the minor protect mode, so the entry has ten arguments after the name.
     */
    @Implementation
    protected static void onCheckResponse(String ts, String paySign, int errCode, boolean isEnvReady, boolean isSandboxUser,
                                          int needProtectMode, boolean isNeedReal, boolean isAddictUser, boolean isMinor,
                                          int minorProtectMode) {
        EngineCalls.record("PluginHMSListener.onCheckResponse", ts, paySign, errCode, isEnvReady, isSandboxUser,
                needProtectMode, isNeedReal, isAddictUser, isMinor, minorProtectMode);
    }
}
