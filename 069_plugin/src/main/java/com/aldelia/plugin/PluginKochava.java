/*
 * Bridges the app's PluginListener calls to a Kochava Feature tracker. configure builds the
 * tracker and an attribution Handler inside a Runnable given to AldeLia.runOnMainThread.
 * trackEvent, identityLinkEvent, spatialEvent and sendDeepLink each copy their arguments into
 * finals and post a Runnable the same way. That Runnable returns without doing anything while
 * _tracker is null, which holds before configure's Runnable has run and after shutdown.
 * Attribution data arrives later through the Handler, and retrieveAttribution reads it back.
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
    private Context _context;

    /**
     * Set only inside configure's Runnable and cleared by shutdown, so it can be null whenever a
     * posted Runnable runs.
     */
    private Feature _tracker;

    private Handler _attributionHandler;
    /**
     * Holds the last string delivered to the attribution Handler. It stays null until the first
     * message arrives.
     */
    private String _attribution;
    static final String TAG = "PluginKochava";

    public PluginKochava(Context ctx) {
        _context = ctx;

        AldeliaLog.d(TAG, "constructed");
    }

    public void init() {
    }

    public void configure(Map<String, String> params) {
        try {
            // Object-valued so the Boolean request_attribution flag can sit beside the caller's
            // String params.
            final HashMap<String, Object> config = new HashMap<String, Object>();

            config.putAll(params);

            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Define handler
                    _attributionHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Get the attribution data string
                            _attribution = msg.getData().getString("attributionData");
                        }

                    };
                    // Set attribution handler
                    Feature.setAttributionHandler(_attributionHandler);

                    // Added after putAll, so it overrides any caller-supplied value for this key.
                    config.put("request_attribution", true);

                    _tracker = new Feature(_context, config);

                    AldeliaLog.d(TAG, "initialized");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shutdown() {
        // Runnables already posted read null and skip their call.
        _tracker = null;
    }

    public void enableLogging(boolean enabled) {
        try {
            final boolean _enabled = enabled;
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Feature.setErrorDebug(_enabled);
                    Feature.enableDebug(_enabled);
                    Log.i("kochava", "enableLogging");
                }
            });
        } catch (Exception e) {
            AldeliaLog.e("kochava", "exception " + e);
        }
    }

    public void trackEvent(String ev, String val) {
        try {
            final String event = ev;
            final String value = val;
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Reading the field once into a local keeps the null check and the call on the
                    // same object, even if shutdown clears the field in between.
                    Feature tracker = _tracker;
                    if (tracker == null) {
                        return;
                    }
                    tracker.event(event, value);
                    AldeliaLog.i("kochava", "trackEvent " + event + " " + value);
                }
            });
        } catch (Exception e) {
            AldeliaLog.e("kochava", "exception " + e);
        }
    }

    public void identityLinkEvent(Object linkData) {
        try {
            // The cast is unchecked. A non-HashMap argument throws ClassCastException, which the
            // catch below logs, and nothing is posted.
            final HashMap<String, String> data = (HashMap) linkData;
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Feature tracker = _tracker;
                    if (tracker == null) {
                        return;
                    }
                    tracker.linkIdentity(data);
                    AldeliaLog.i("kochava", "linkIdentity");
                }
            });
        } catch (Exception e) {
            AldeliaLog.e("kochava", "exception " + e);
        }
    }

    public void spatialEvent(String t, float paramX, float paramY, float paramZ) {
        try {
            final String title = t;
            // The float arguments are widened to double for eventSpatial. For example, 1.5f
            // becomes exactly 1.5.
            final double x = paramX;
            final double y = paramY;
            final double z = paramZ;
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Feature tracker = _tracker;
                    if (tracker == null) {
                        return;
                    }
                    tracker.eventSpatial(title, x, y, z, "");
                    AldeliaLog.i("kochava", "spatialEvent");
                }
            });
        } catch (Exception e) {
            AldeliaLog.e("kochava", "exception " + e);
        }
    }

    /**
     * The flag is ignored and Feature is left unchanged.
     */
    public void setLimitAdTracking(boolean limitAdTracking) {
    }

    /**
     * Returns the most recent attribution string, or null if none has arrived since configure.
     */
    public String retrieveAttribution() {
        return _attribution;
    }

    public void sendDeepLink(String url) {
        try {
            final String _url = url;
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Feature tracker = _tracker;
                    if (tracker == null) {
                        return;
                    }
                    tracker.deepLinkEvent(_url);
                    AldeliaLog.i("kochava", "sendDeepLink");
                }
            });
        } catch (Exception e) {
            AldeliaLog.e("kochava", "exception " + e);
        }
    }

    private static native void attributionCallback();

    /**
     * The lifecycle hooks do nothing. The tracker is created and released only through configure
     * and shutdown.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Returning false leaves back-press and activity results for other listeners or the host to
     * handle.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
