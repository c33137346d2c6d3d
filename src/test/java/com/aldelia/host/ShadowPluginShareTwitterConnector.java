/*
 * Replaces the native getAuthorities of PluginShareTwitterConnector under Robolectric, recording
 * each call with EngineCalls.
 */
package com.aldelia.host;

import com.aldelia.plugin.PluginShareTwitterConnector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of the Twitter connector: the FileProvider authority the game set. */
@Implements(PluginShareTwitterConnector.class)
public class ShadowPluginShareTwitterConnector {
    /**
     * Public and static, so a test can change the authority before the connector asks, and every
     * connector instance reads the same value.
     */
    public static String authorities = "com.aldelia.runtime.fileprovider";

    @Implementation
    protected String getAuthorities() {
        EngineCalls.record("PluginShareTwitterConnector.getAuthorities");
        return authorities;
    }
}
