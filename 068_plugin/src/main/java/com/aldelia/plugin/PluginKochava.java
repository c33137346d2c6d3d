/*
 * Wraps a Kochava Feature tracker behind the plugin listener interface. configure builds the
 * tracker and an attribution handler inside a task handed to AldeLia.runOnMainThread. Each
 * tracking method reads its arguments on the caller's thread, then queues its own task that uses
 * the tracker. Attribution text arrives through the handler and is stored in _attribution, which
 * retrieveAttribution returns as it stands. setLimitAdTracking and the lifecycle callbacks do
 * nothing.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.kochava.android.tracker.Feature;

import java.util.HashMap;

import org.json.JSONObject;

public class PluginKochava implements PluginListener {

    final static String TAG = "PluginKochava";

    private Context    _context;
    /**
     * Set only by configure's task and cleared by shutdown; while it is null, every queued
     * tracking task returns without acting.
     */
    private Feature    _tracker;
    /**
     * Stays null until the handler receives a message, so retrieveAttribution can return null;
     * each later message replaces the earlier value.
     */
    private String     _attribution;
    private Handler    _attributionHandler;

    private static native void attributionCallback();

    public PluginKochava(Context ctx) {
        _context = ctx;
        Log.d(TAG, "constructed");
    }

    public void init() {
    }

    public void configure(Object obj) {
        try {
            // If obj is not a HashMap this cast throws, the catch prints the trace and nothing is
            // queued, so _tracker stays null. The map is not copied, so the key added below also
            // appears in the caller's map.
            final HashMap<String, Object> config = (HashMap<String, Object>) obj;
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A Handler built without a Looper binds to the looper of the thread running
                    // this task, so handleMessage runs on that thread. It is registered before the
                    // Feature is constructed.
                    _attributionHandler = new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            Bundle bundle = message.getData();
                            // getString returns null when the bundle lacks attributionData, which
                            // overwrites any earlier value with null.
                            _attribution = bundle.getString("attributionData");
                        }
                    };
                    Feature.setAttributionHandler(_attributionHandler);

                    // Overrides whatever the caller passed; for example, a config with
                    // request_attribution set to false ends up with true.
                    config.put("request_attribution", true);
                    _tracker = new Feature(_context, config);
                    Log.d(TAG, "initialized");
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only drops the reference. Tasks already queued read null and return, and a later configure
     * can build a new tracker.
     */
    public void shutdown() {
        _tracker = null;
    }

    public void enableLogging(final boolean enabled) {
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
            Log.e("kochava", "exception "+e);
        }
    }

    public void trackEvent(JSONObject args) {
        try {
            // getString throws JSONException when Param1 or Param2 is missing. The catch logs it
            // before anything is queued, so no event is sent.
            final String event = args.getString("Param1");
            final String value = args.getString("Param2");
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Does nothing before configure's task has run and after shutdown, while
                    // _tracker is null.
                    final Feature tracker = _tracker;
                    if (tracker == null) {
                        return;
                    }
                    tracker.event(event, value);
                    Log.i("kochava", "trackEvent "+event+" "+value);
                }
            });
        } catch (Exception e) {
            Log.e("kochava", "exception "+e);
        }
    }

    public void identityLinkEvent(Object obj) {
        try {
            // A non-HashMap argument throws here and is only logged. The element types are not
            // checked by this cast.
            final HashMap<String, String> data = (HashMap<String, String>) obj;
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    final Feature tracker = _tracker;
                    if (tracker == null) {
                        return;
                    }
                    tracker.linkIdentity(data);
                    Log.i("kochava", "linkIdentity");
                }
            });
        } catch (Exception e) {
            Log.e("kochava", "exception "+e);
        }
    }

    public void spatialEvent(JSONObject args) {
        try {
            final String title = args.getString("Param1");
            // getDouble throws for missing or non-numeric values, for example a Param3 of "abc",
            // so the whole spatial event is dropped by the catch.
            final double x = args.getDouble("Param2");
            final double y = args.getDouble("Param3");
            final double z = args.getDouble("Param4");
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    final Feature tracker = _tracker;
                    if (tracker == null) {
                        return;
                    }
                    tracker.eventSpatial(title, x, y, z, "");
                    Log.i("kochava", "spatialEvent");
                }
            });
        } catch (Exception e) {
            Log.e("kochava", "exception "+e);
        }
    }

    public void setLimitAdTracking(boolean limitAdTracking) {

    }

    /**
     * Runs on the caller's thread with no queued task and returns whatever the handler last
     * stored, or null.
     */
    public String retrieveAttribution() {
        return  _attribution;
    }

    public void sendDeepLink(String url) {
        try {
            final String _url = url;
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same local copy and null check as the other tracking tasks, so a
                    // deep link queued before configure's task or after shutdown is discarded.
                    final Feature tracker = _tracker;
                    if (tracker == null) {
                        return;
                    }
                    tracker.deepLinkEvent(_url);
                    Log.i("kochava", "sendDeepLink");
                }
            });
        } catch (Exception e) {
            Log.e("kochava", "exception "+e);
        }
    }

    @Override
    public void onStart() { }

    @Override
    public void onStop() { }

    @Override
    public void onResume() { }

    @Override
    public void onPause() { }

    @Override
    public void onDestroy() { }

    /**
     * This method and onActivityResult always return false without reading their arguments.
     */
    @Override
    public boolean onBackPressed() { return false; }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }
}
