// Stand-in for Phunware Advertising (not the real SDK): the zone, load and show that its full-screen ads share, on the main looper.
package com.phunware.advertising;

import android.os.Handler;
import android.os.Looper;

/** A load with a zone succeeds, an empty zone fails; show opens the loaded ad, plays it and closes it. */
abstract class PwAd {
    protected String zone;
    protected boolean testMode;
    private boolean loaded;

    PwAd(String zone) {
        this.zone = zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void load() {
        post(new Runnable() {
            public void run() {
                String error = zone == null || zone.isEmpty() ? "invalid zone" : loadError();
                loaded = error == null;
                if (loaded) {
                    didLoad();
                } else {
                    didFail(error);
                }
            }
        });
    }

    public void show() {
        final boolean ready = loaded;
        loaded = false;
        post(new Runnable() {
            public void run() {
                if (!ready) {
                    didFail("ad not loaded");
                    return;
                }
                played();
                // Closed right after playing, with no user action; a real full-screen ad closes
                // when the user dismisses it.
                didClose();
            }
        });
    }

    /** Why this ad cannot load, or null. */
    String loadError() {
        return null;
    }

    void played() {
    }

    abstract void didLoad();

    abstract void didFail(String error);

    abstract void didClose();

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
