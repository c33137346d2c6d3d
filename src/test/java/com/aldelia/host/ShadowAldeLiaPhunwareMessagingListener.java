/*
 * Replaces the two native callbacks of AldeLiaPhunwareMessagingListener under Robolectric; each
 * records its name, the error also its message, with EngineCalls and does nothing else.
 */
package com.aldelia.host;

import com.aldelia.plugin.AldeLiaPhunwareMessagingListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AldeLiaPhunwareMessagingListener.class)
public class ShadowAldeLiaPhunwareMessagingListener {
    @Implementation
    protected static void nativeinit() {
        EngineCalls.record("AldeLiaPhunwareMessagingListener.nativeinit");
    }

    @Implementation
    protected static void nativeerror(String msg) {
        EngineCalls.record("AldeLiaPhunwareMessagingListener.nativeerror", msg);
    }
}
