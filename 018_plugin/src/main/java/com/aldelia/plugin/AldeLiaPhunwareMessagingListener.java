/*
 * Forwards SDK readiness and error text to native code, wrapping each native call in a Runnable
 * handed to AldeLia.runOnGLThread, so the native side gets it on that thread instead of the
 * caller's.
 */
package com.aldelia.plugin;

public class AldeLiaPhunwareMessagingListener {

	public void init() {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AldeLiaPhunwareMessagingListener.nativeinit();
            }
        });
	}

	public void error(final String msg) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AldeLiaPhunwareMessagingListener.nativeerror(msg);
            }
        });
    }

	private static native void nativeinit();
	private static native void nativeerror(String msg);
}
