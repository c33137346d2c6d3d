/*
 * Replaces NativeBridge's nativeEmit under Robolectric; each emit is recorded under
 * NativeBridge.emit, not its method name, with its channel and JSON text.
 */
package com.aldelia.host;

import com.aldelia.jnibridge.NativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeBridge.class)
public class ShadowNativeBridge {
    @Implementation
    protected static void nativeEmit(String channel, String json) {
        EngineCalls.record("NativeBridge.emit", channel, json);
    }
}
