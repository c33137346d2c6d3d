/*
 * Forwards analytics calls to a Kochava `Feature` tracker through the plugin lifecycle interface.
 * `configure` builds the tracker on the main thread and installs a `Handler` that stores
 * attribution text for `retrieveAttribution`. The event, identity and deep-link methods each post
 * work to the main thread, where they read `_tracker` and only log an error if it is still null.
 * Because of that null check, calls made before configuration finishes or after `shutdown` are
 * dropped rather than queued. The lifecycle callbacks do nothing.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.kochava.android.tracker.Feature;

import java.util.HashMap;
import java.util.Map;

public class PluginKochava implements PluginListener {
    /**
     * Null until the runnable posted by `configure` has run, and null again after `shutdown`; each
     * forwarding method checks it before use.
     */
    private Feature _tracker;
    private Context _context;
    private Handler _attributionHandler;
    /**
     * Set from the attribution `Handler` and returned as is by `retrieveAttribution`; null until
     * the first message arrives.
     */
    private String _attribution;

    static final String TAG = "PluginKochava";

    private static native void attributionCallback();

    public PluginKochava(Context ctx) {
        _context = ctx;
        AldeliaLog.d(TAG, "constructed");
    }

    public void init() {
    }

    /**
     * The string map is copied into an `Object` map so a boolean option can be added. Tracker
     * construction happens later, on the main thread. Calling this again replaces both the handler
     * and the tracker.
     */
    public void configure(java.util.Map<String, String> object) {
        try {
            final HashMap<String, Object> config = new HashMap<String, Object>();
            config.putAll(object);

            AldeLia.runOnMainThread(new Runnable() {
                public void run() {
                    // The no-argument `Handler` constructor binds to the current thread's looper,
                    // which is the main thread here because it is created inside the posted
                    // runnable.
                    _attributionHandler =
                            new Handler() {
                                public void handleMessage(Message msg) {
                                    _attribution = msg.getData().getString("attribution_data");
                                }
                            };
                    Feature.setAttributionHandler(_attributionHandler);

                    // Put after the copy, so a caller-supplied `"request_attribution"` string is
                    // overwritten by `Boolean` true.
                    config.put("request_attribution", true);

                    _tracker = new Feature(_context, config);

                    AldeliaLog.d(TAG, "initialized");
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void shutdown() {
        // Only drops the reference; later event, identity and deep-link calls log "tracker not
        // configured" and return.
        _tracker = null;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public boolean onActivityResult(int i, int j, Intent intent) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void enableLogging(final boolean enabled) {
        try {
            final boolean _enabled = enabled;
            AldeLia.runOnMainThread(
                    new Runnable() {
                        public void run() {
                            Feature.setErrorDebug(_enabled);
                            Feature.enableDebug(_enabled);

                            Log.i("kochava", "enableLogging");
                        }
                    });
        } catch (final Exception e) {
            AldeliaLog.e("kochava", "exception " + e);
        }
    }

    public void trackEvent(final String ev, final String val) {
        try {
            final String event = ev;
            final String value = val;
            AldeLia.runOnMainThread(
                    new Runnable() {
                        public void run() {
                            // Read once into a local so the null check and the call use the same
                            // reference.
                            final Feature tracker = _tracker;
                            if (tracker == null) {
                                AldeliaLog.e("kochava", "trackEvent: tracker not configured");
                                return;
                            }
                            tracker.event(event, value);
                            AldeliaLog.i("kochava", "trackEvent " + event + " " + value);
                        }
                    });
        } catch (final Exception e) {
            AldeliaLog.e("kochava", "exception " + e);
        }
    }

    public void identityLinkEvent(final Object object) {
        try {
            // Unchecked cast: a non-`HashMap` argument throws `ClassCastException` here, which is
            // caught and logged below, so nothing is posted. The key and value types are not
            // checked at runtime.
            final HashMap<String, String> data = (HashMap<String, String>) object;
            AldeLia.runOnMainThread(
                    new Runnable() {
                        public void run() {
                            final Feature tracker = _tracker;
                            if (tracker == null) {
                                AldeliaLog.e("kochava", "identityLinkEvent: tracker not configured");
                                return;
                            }
                            tracker.linkIdentity(data);
                            AldeliaLog.i("kochava", "linkIdentity");
                        }
                    });
        } catch (final Exception e) {
            AldeliaLog.e("kochava", "exception " + e);
        }
    }

    public void spatialEvent(final String t, final float paramX, final float paramY, final float paramZ) {
        // Only logs an error; no tracker call is made.
        AldeliaLog.e("kochava", "spatialEvent is not support on android");
    }

    public void setLimitAdTracking(final boolean limitAdTracking) {

    }

    /**
     * Returns the string stored under `"attribution_data"` from the latest handler message, or
     * null if none has arrived yet.
     */
    public String retrieveAttribution() {
        return _attribution;
    }

    public void sendDeepLink(final String url) {
        try {
            final String _url = url;
            AldeLia.runOnMainThread(
                    new Runnable() {
                        public void run() {
                            final Feature tracker = _tracker;
                            if (tracker == null) {
                                AldeliaLog.e("kochava", "sendDeepLink: tracker not configured");
                                return;
                            }
                            tracker.deepLinkEvent(_url);
                            AldeliaLog.i("kochava", "sendDeepLink");
                        }
                    });
        } catch (final Exception e) {
            AldeliaLog.e("kochava", "exception " + e);
        }
    }
}
