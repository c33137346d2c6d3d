/*
 * Packs a share outcome (state, error text, platform) into a SocialShareResponse and emits it to
 * native code as "PluginShareEvent"; callers that leave out the platform get "Twitter".
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;

public class PluginShareEvent {
    public static void sendEventToNative(final SocialShareResponse.SocialShareState state,final String error) {
        sendEventToNative(state, error, "Twitter");
    }
    
    public static void sendEventToNative(final SocialShareResponse.SocialShareState state,final String error,final String platform) {
        final SocialShareResponse resp = new SocialShareResponse();
        resp.state = state;
        resp.error = error;
        resp.platform = platform;

        // The emit is handed to runOnGLThread instead of being made on the caller's thread.
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginShareEvent", resp);
            }
        });
    }
}
