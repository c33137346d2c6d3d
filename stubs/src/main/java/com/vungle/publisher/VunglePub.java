// Stand-in for the Vungle SDK (not the real SDK): an app id makes an ad playable; a play starts, views in full, then ends.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
    static final int VIDEO_MILLIS = 15000;
    private static final VunglePub instance = new VunglePub();
    private final Handler main = new Handler(Looper.getMainLooper());
    private EventListener[] listeners = new EventListener[0];
    private boolean playable;

    public static VunglePub getInstance() {
        return instance;
    }

    /**
     * No ad is fetched here; Vungle downloads one before reporting it playable.
     */
    public boolean init(Context context, String appId) {
        final boolean ok = appId != null && !appId.isEmpty();
        main.post(new Runnable() {
            @Override
            public void run() {
                playable = ok;
                for (EventListener l : listeners) {
                    if (ok) {
                        l.onAdPlayableChanged(true);
                    } else {
                        l.onAdUnavailable("Vungle is not initialized: empty app id");
                    }
                }
            }
        });
        return ok;
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners = eventListeners;
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd() {
        playAd(new AdConfig());
    }

    /**
     * The config is ignored, and each play reports a full view with nothing shown.
     */
    public void playAd(AdConfig config) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    if (!playable) {
                        l.onAdUnavailable("No ad is playable");
                        continue;
                    }
                    l.onAdStart();
                    l.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
                    l.onAdEnd(false);
                }
            }
        });
    }

    public void onResume() {}

    public void onPause() {}
}
