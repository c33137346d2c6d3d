/*
 * Carries one share outcome with optional error text, and delivers it to native code on the GL
 * thread under the event name "PluginShareEvent".
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;

public class PluginShareEvent  {
    
    public enum ShareState {
        ShareStateNone,
        ShareStateUnkonw,
        ShareStateBegin,
        ShareStateSuccess,
        ShareStateFail,
        ShareStateCancelled,
    };

    private ShareState m_state;
    private final String m_error;
    
    public PluginShareEvent(ShareState type, String error) {
        m_state = type;
        m_error = error;
    }
    
    public PluginShareEvent(ShareState type) {
        m_state = type;
        m_error = null;
    }
    
    /**
     * Returns the enum ordinal, so ShareStateSuccess gives 3; reordering or inserting ShareState
     * constants changes every number native code receives.
     */
    public int getType() {
        return m_state.ordinal();
    }
    
    public String getError() {
        return m_error;
    }



    /**
     * The event is built on the caller's thread and emitted later, from the GL thread.
     */
    public static void sendEventToNative(final PluginShareEvent.ShareState state, final String error) {
        final PluginShareEvent event = new PluginShareEvent(state, error);
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                NativeBridge.emit("PluginShareEvent", event);
            }
        });
    }
}
