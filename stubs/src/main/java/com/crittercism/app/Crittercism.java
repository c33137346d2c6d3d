// Stand-in for Apteligent's Crittercism SDK (not the real SDK): records what it is given in the log (tag "Crittercism") and keeps user flows, metadata and the opt-out in memory.
package com.crittercism.app;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Crittercism {
    public enum LoggingLevel { Silent, Error, Warning, Info }

    static final String TAG = "Crittercism";
    private static String appId;
    private static boolean optOut;
    private static boolean appLoadSent;
    private static final JSONObject metadata = new JSONObject();
    private static final Map<String, String> userflowStates = new HashMap<String, String>();
    private static final Map<String, Integer> userflowValues = new HashMap<String, Integer>();

    private static void record(String what) {
        if (optOut) {
            return;
        }
        Log.i(TAG, what);
    }

    public static void initialize(Context context, String id, CrittercismConfig config) {
        appId = id;
        appLoadSent = !config.delaySendingAppLoad;
        record("initialize " + id + " " + config);
    }

    public static void sendAppLoadData() {
        if (appId != null && !appLoadSent) {
            appLoadSent = true;
            record("appLoad " + appId);
        }
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        record("breadcrumb " + breadcrumb);
    }

    public static void setUsername(String username) {
        record("username " + username);
    }

    public static boolean setMetadata(JSONObject data) {
        try {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                metadata.put(key, data.get(key));
            }
        } catch (JSONException e) {
            return false;
        }
        record("metadata " + metadata);
        return true;
    }

    public static void updateLocation(Location location) {
        record("location " + location.getLatitude() + "," + location.getLongitude());
    }

    /**
     * The error argument is dropped from the record in this stub, while Crittercism reports it
     * along with the request's other data.
     */
    public static void logNetworkRequest(String method, URL url, long latency, long bytesRead,
            long bytesSent, int responseCode, Exception error) {
        record("network " + method + " " + url + " " + latency + "ms " + bytesRead + "/" + bytesSent + " " + responseCode);
    }

    public static void setOptOutStatus(boolean status) {
        optOut = status;
    }

    public static boolean getOptOutStatus() {
        return optOut;
    }

    /**
     * Always false in this stub, whereas Crittercism reports whether the app's previous run ended
     * in a crash.
     */
    public static boolean didCrashOnLastLoad() {
        // No crash report is kept from an earlier run here.
        return false;
    }

    public static void beginTransaction(String name) {
        userflowStates.put(name, "begun");
        record("userflow " + name + " begun");
    }

    private static void finishTransaction(String name, String state) {
        // Only a user flow that was begun can end; a second end is ignored.
        if ("begun".equals(userflowStates.get(name))) {
            userflowStates.put(name, state);
            record("userflow " + name + " " + state + " value " + getTransactionValue(name));
        }
    }

    public static void cancelTransaction(String name) {
        finishTransaction(name, "cancelled");
    }

    public static void endTransaction(String name) {
        finishTransaction(name, "ended");
    }

    public static void failTransaction(String name) {
        finishTransaction(name, "failed");
    }

    public static int getTransactionValue(String name) {
        Integer value = userflowValues.get(name);
        return value == null ? -1 : value;
    }

    public static void setTransactionValue(String name, int value) {
        userflowValues.put(name, value);
    }

    public static void setLoggingLevel(LoggingLevel level) {
        record("loggingLevel " + level);
    }
}
