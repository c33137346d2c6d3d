/*
 * Wraps the static FlurryAgent API for a host that drives the plugin through PluginListener
 * lifecycle callbacks. The constructor registers a session listener and configure stores the API
 * key. onStart then passes that key to both init and session start, while onStop ends the session.
 * Most other methods forward straight to the agent, converting flat key/value string arrays to
 * maps through arr2map and turning booleans and enum results into ints. The only state is the
 * context, the listener and the stored key, so configure must run before init or onStart for a key
 * to be used.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class PluginFlurryAnalytics implements PluginListener {
    private static final String PLUGIN_LOG_TAG = "PluginFlurryAnalytics";
    
    private Context mContext;
    private PluginFlurryAnalyticsListener mListener;
    /**
     * Set only by configure and null until then; a null config leaves the previous value in place.
     */
    private String mAPIKey;

    public PluginFlurryAnalytics(Context ctx) {
        mContext = ctx;
        mListener = new PluginFlurryAnalyticsListener();

        // Registered in the constructor, so session-start callbacks reach the listener before any
        // init or session start made through this object.
        FlurryAgent.setFlurryAgentListener(mListener);
    }

    public void configure(String config) {
        if (null == config) {
            Log.d(PLUGIN_LOG_TAG, "configure string is null");
            return;
        }

        mAPIKey = config;
    }

    public void init() {
        FlurryAgent.init(mContext, mAPIKey);
    }

    public void onStartSession(String key) {
        // An empty key falls back to the context-only session start.
        if (key.isEmpty()) {
            FlurryAgent.onStartSession(mContext);
        } else {
            FlurryAgent.onStartSession(mContext, key);
        }
    }

    public void onStartSession() {
        FlurryAgent.onStartSession(mContext);
    }

    public void onEndSession() {
        FlurryAgent.onEndSession(mContext);
    }

    public int isSessionActive() {
        boolean ret = FlurryAgent.isSessionActive();
        // Reported as 1 when active and 0 otherwise, so callers get an int rather than a boolean.
        return ret? 1 : 0;
    }

    public String getSessionId() {
        return FlurryAgent.getSessionId();
    }

    public String getAgentVersion() {
        return String.valueOf(FlurryAgent.getAgentVersion());
    }

    public String getReleaseVersion() {
        return FlurryAgent.getReleaseVersion();
    }

    public int logEventRetrnI(String eventID) {
        // Returns the ordinal of the status enum the agent gives back, so callers must compare it
        // against that enum's declaration order.
        return FlurryAgent.logEvent(eventID).ordinal();
    }

    public int logEvent(String eventID, String[] param) {
        return FlurryAgent.logEvent(eventID, arr2map(param)).ordinal();
    }

    public int logEvent(String eventID, boolean timeBased) {
        return FlurryAgent.logEvent(eventID, timeBased).ordinal();
    }

    public int logEvent(String eventID, String[] param, boolean timeBased) {
        return FlurryAgent.logEvent(eventID, arr2map(param), timeBased).ordinal();
    }

    public void endTimedEvent(String eventID) {
        FlurryAgent.endTimedEvent(eventID);
    }

    public void endTimedEvent(String eventID, String[] param) {
        FlurryAgent.endTimedEvent(eventID, arr2map(param));
    }

    public void onError(String errorID, String message, String errorClass) {
        FlurryAgent.onError(errorID, message, errorClass);
    }

    public void onErrorWithThrowableString(String errorID, String message, String arg) {
        Throwable ex = new Throwable(arg);
        FlurryAgent.onError(errorID, message, ex);
    }

    public void onEvent(String eventID) {
        FlurryAgent.onEvent(eventID);
    }

    public void onEvent(String eventID, String[] params) {
        FlurryAgent.onEvent(eventID, arr2map(params));
    }

    public void onPageView() {
        FlurryAgent.onPageView();
    }

    public void setAge(int age) {
        FlurryAgent.setAge(age);
    }

    public void setGender(int gender) {
        // The int is narrowed to a byte, which keeps only its low 8 bits: for example, 256 becomes
        // 0 and 257 becomes 1.
        FlurryAgent.setGender((byte)gender);
    }

    public void setUserId(String userId) {
        FlurryAgent.setUserId(userId);
    }

    public void setLogEnabled(boolean enabled) {
        FlurryAgent.setLogEnabled(enabled);
    }

    public void setLogLevel(int level) {
        FlurryAgent.setLogLevel(level);
    }

    public void setVersionName(String versionName) {
        FlurryAgent.setVersionName(versionName);
    }

    public void setReportLocation(boolean reportLocation) {
        FlurryAgent.setReportLocation(reportLocation);
    }

    public void setLocation(String latitude, String longitude) {
        float lati = 0;
        float longi = 0;
        // If either coordinate fails to parse or is null, both fall back to 0, so a bad latitude
        // also discards a valid longitude; for example, "12.5" and "abc" report 0, 0.
        try {
            lati = Float.parseFloat(latitude);
            longi = Float.parseFloat(longitude);
        } catch (Exception e) {
            lati = 0;
            longi = 0;
        }
        FlurryAgent.setLocation(lati, longi);
    }

    public void clearLocation() {
        FlurryAgent.clearLocation();
    }

    public void setContinueSessionMillis(long millis) {
        FlurryAgent.setContinueSessionMillis(millis);
    }

    public void setLogEvents(boolean arg) {
        FlurryAgent.setLogEvents(arg);
    }

    public void setCaptureUncaughtExceptions(boolean arg) {
        FlurryAgent.setCaptureUncaughtExceptions(arg);
    }

    public void addOrigin(String originName, String originVersion) {
        FlurryAgent.addOrigin(originName, originVersion);
    }

    public void addOrigin(String originName, String originVersion, String[] originParameters) {
        FlurryAgent.addOrigin(originName, originVersion, arr2map(originParameters));
    }

    public void setPulseEnabled(boolean pulseEnabled) {
        FlurryAgent.setPulseEnabled(pulseEnabled);
    }

    /**
     * Initialises the agent with the given key and then starts a session with the same key, so
     * every call runs both steps.
     */
    public void startSession(String key) {
        FlurryAgent.init(mContext, key);
        FlurryAgent.onStartSession(mContext, key);
    }

    public void stopSession() {
        FlurryAgent.onEndSession(mContext);
    }

    public void setSessionContinueMillis(int arg0) {
        // The int widens to long, so this matches setContinueSessionMillis for values in int
        // range.
        FlurryAgent.setContinueSessionMillis(arg0);
    }

    public void setCaptureUncaughtException(boolean arg0) {
        FlurryAgent.setCaptureUncaughtExceptions(arg0);
    }

    public void setDebugMode(boolean isEnabled) {
        FlurryAgent.setLogEnabled(isEnabled);
    }

    public void logError(String eventID, String message) {
        FlurryAgent.onError(eventID, message, "");
    }

    public void logEvent(String eventID) {
        FlurryAgent.logEvent(eventID);
    }

    public void logEvent(String eventID, Hashtable<String, String> params) {
        FlurryAgent.logEvent(eventID, params);
    }

    public void logTimedEventBegin(String eventID) {
        FlurryAgent.logEvent(eventID, true);
    }

    public void logTimedEventEnd(String eventID) {
        FlurryAgent.endTimedEvent(eventID);
    }

    public String getSDKVersion() {
        // Returns a fixed string rather than the agent's version; getPluginVersion and
        // getAgentVersion report that instead.
        return "FlurryAnalytics 1.0";
    }

    public String getPluginVersion() {
        int ret = FlurryAgent.getAgentVersion();

        return String.valueOf(ret);
    }

    @Override
    public void onStart() {
        // Uses the key stored by configure, so configure must come before the host's start
        // callback.
        startSession(mAPIKey);
    }

    @Override
    public void onStop() {
        stopSession();
    }

    /**
     * Resume, pause and destroy do nothing, so a session runs only from start to stop.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        // Returns false without acting on the event.
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // Turns a flat [key, value, key, value, ...] array into a map; a trailing unpaired key is dropped.
    private Map<String, String> arr2map(String[] params) {
        Map<String, String> map = new HashMap<String, String>();
        String k = null;
        String v = null;
        // Entries pair by position. A null in key position leaves k null, so the next entry
        // becomes the key instead. For example, [a, 1, b, 2, c] gives {a=1, b=2}, and a repeated
        // key keeps its last value.
        for (String param : params) {
            if (null == k) {
                k = param;
            } else if (null == v) {
                v = param;
                map.put(k, v);
                k = null;
                v = null;
            }
        }
        return map;
    }
}
