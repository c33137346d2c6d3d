// Stand-in for the Kochava tracker SDK (not the real SDK): records what it is given in the log (tag "Kochava") and, when attribution is requested, hands the attribution of this install (no campaign reaches it here) to the attribution handler.
package com.kochava.android.tracker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Feature {
    public static final String ATTRIBUTION_DATA = "attributionData";
    static final String TAG = "Kochava";
    private static Handler attributionHandler;
    private static boolean debug;
    private final String appId;

    public Feature(Context context, HashMap<String, Object> datamap) {
        Object id = datamap.get("kochava_app_id");
        appId = id == null ? null : id.toString();
        record("tracker " + appId + " for " + context.getPackageName());
        if (appId != null && Boolean.TRUE.equals(datamap.get("request_attribution")) && attributionHandler != null) {
            JSONObject attribution = new JSONObject();
            try {
                attribution.put("kochava_app_id", appId);
                attribution.put("package", context.getPackageName());
                // Always "false" here, and the answer is built locally; the tracker fills
                // attribution from its server's reply.
                attribution.put("attribution", "false");
            } catch (JSONException e) {
                return;
            }
            Bundle data = new Bundle();
            data.putString(ATTRIBUTION_DATA, attribution.toString());
            Message message = attributionHandler.obtainMessage();
            message.setData(data);
            attributionHandler.sendMessage(message);
        }
    }

    /**
     * Only written to the log here; the tracker sends events and identities to its servers.
     */
    private void record(String what) {
        Log.i(TAG, what);
        if (debug) {
            Log.d(TAG, "debug: " + what);
        }
    }

    public static void setAttributionHandler(Handler handler) {
        attributionHandler = handler;
    }

    public static void setErrorDebug(boolean enabled) {
        Log.i(TAG, "error debug " + enabled);
    }

    public static void enableDebug(boolean enabled) {
        debug = enabled;
    }

    public void event(String name, String value) {
        record("event " + appId + " " + name + "=" + value);
    }

    public void linkIdentity(Map<String, String> identities) {
        record("identity " + appId + " " + identities);
    }

    public void eventSpatial(String name, double x, double y, double z, String data) {
        record("spatial " + appId + " " + name + " " + x + "," + y + "," + z + " " + data);
    }

    public void deepLinkEvent(String url) {
        record("deeplink " + appId + " " + url);
    }
}
