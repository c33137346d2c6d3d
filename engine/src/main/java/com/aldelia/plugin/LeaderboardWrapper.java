/*
 * Both events are built as raw JSON text, and the NativeBridge.emit call is posted to run on the
 * GL thread.
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;

/**
 * Hands a leaderboard read to the engine on the GL thread, on the "Leaderboard" channel:
 * {"event":"onComplete","scores":{...the store's scores...}} or {"event":"onFail"}.
 */
public class LeaderboardWrapper {
    public static final String CHANNEL = "Leaderboard";

    private static void emit(final String json) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(CHANNEL, json);
            }
        });
    }

    public static void onComplete(String json) {
        // json is inserted without escaping, so it must itself be valid JSON text; a null json
        // gives "scores":null.
        emit("{\"event\":\"onComplete\",\"scores\":" + json + "}");
    }

    public static void onFail() {
        emit("{\"event\":\"onFail\"}");
    }
}
