// Stand-in for the Flurry Analytics SDK (not the real SDK): keeps the session and timed events in memory and records what it is given in the log (tag "FlurryAgent").
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class FlurryAgent {
    static final String TAG = "FlurryAgent";
    private static final int MAX_PARAMS = 10;
    private static FlurryAgentListener listener;
    private static String apiKey;
    private static String sessionId;
    private static boolean logEvents = true;
    private static final Set<String> timedEvents = new HashSet<String>();

    private FlurryAgent() {
    }

    /**
     * Writes to the Android log only; unlike the SDK, nothing is sent to Flurry's servers.
     */
    private static void record(String what) {
        Log.i(TAG, what);
    }

    public static void setFlurryAgentListener(FlurryAgentListener agentListener) {
        listener = agentListener;
    }

    public static void init(Context context, String key) {
        if (key == null || key.length() == 0) {
            Log.w(TAG, "init: API key not specified");
            return;
        }
        apiKey = key;
    }

    public static void onStartSession(Context context) {
        onStartSession(context, apiKey);
    }

    public static void onStartSession(Context context, String key) {
        if (key == null || !key.equals(apiKey) || sessionId != null) {
            return;
        }
        sessionId = key + "-" + System.currentTimeMillis();
        record("session started " + sessionId);
        if (listener != null) {
            listener.onSessionStarted();
        }
    }

    public static void onEndSession(Context context) {
        if (sessionId != null) {
            record("session ended " + sessionId);
            sessionId = null;
            timedEvents.clear();
        }
    }

    public static boolean isSessionActive() {
        return sessionId != null;
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Fixed values here and in getReleaseVersion; the SDK reports its own versions.
     */
    public static int getAgentVersion() {
        return 1;
    }

    public static String getReleaseVersion() {
        return "stand-in 1";
    }

    public static FlurryEventRecordStatus logEvent(String eventId) {
        return logEvent(eventId, null, false);
    }

    public static FlurryEventRecordStatus logEvent(String eventId, Map<String, String> params) {
        return logEvent(eventId, params, false);
    }

    public static FlurryEventRecordStatus logEvent(String eventId, boolean timed) {
        return logEvent(eventId, null, timed);
    }

    public static FlurryEventRecordStatus logEvent(String eventId, Map<String, String> params, boolean timed) {
        if (!logEvents) {
            return FlurryEventRecordStatus.kFlurryEventAnalyticsDisabled;
        }
        if (apiKey == null || eventId == null) {
            return FlurryEventRecordStatus.kFlurryEventFailed;
        }
        if (params != null && params.size() > MAX_PARAMS) {
            return FlurryEventRecordStatus.kFlurryEventParamsCountExceeded;
        }
        if (timed) {
            timedEvents.add(eventId);
        }
        record("event " + eventId + (params == null ? "" : " " + params) + (timed ? " timed" : ""));
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    public static void endTimedEvent(String eventId) {
        endTimedEvent(eventId, null);
    }

    public static void endTimedEvent(String eventId, Map<String, String> params) {
        if (timedEvents.remove(eventId)) {
            record("event " + eventId + " ended" + (params == null ? "" : " " + params));
        }
    }

    public static void onEvent(String eventId) {
        logEvent(eventId);
    }

    public static void onEvent(String eventId, Map<String, String> params) {
        logEvent(eventId, params);
    }

    public static void onPageView() {
        record("page view");
    }

    public static void onError(String errorId, String message, String errorClass) {
        record("error " + errorId + " " + message + " " + errorClass);
    }

    public static void onError(String errorId, String message, Throwable exception) {
        record("error " + errorId + " " + message + " " + exception);
    }

    /**
     * From here on, every method except setLogEvents only writes a log line and changes nothing,
     * unlike the SDK.
     */
    public static void setAge(int age) {
        record("age " + age);
    }

    public static void setGender(byte gender) {
        record("gender " + gender);
    }

    public static void setUserId(String userId) {
        record("user " + userId);
    }

    public static void setLogEnabled(boolean enabled) {
        record("log enabled " + enabled);
    }

    public static void setLogLevel(int level) {
        record("log level " + level);
    }

    public static void setVersionName(String versionName) {
        record("version " + versionName);
    }

    public static void setReportLocation(boolean report) {
        record("report location " + report);
    }

    public static void setLocation(float latitude, float longitude) {
        record("location " + latitude + "," + longitude);
    }

    public static void clearLocation() {
        record("location cleared");
    }

    public static void setContinueSessionMillis(long millis) {
        record("continue session " + millis);
    }

    public static void setLogEvents(boolean log) {
        logEvents = log;
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        record("capture uncaught " + capture);
    }

    public static void addOrigin(String name, String version) {
        addOrigin(name, version, null);
    }

    public static void addOrigin(String name, String version, Map<String, String> params) {
        record("origin " + name + " " + version + (params == null ? "" : " " + params));
    }

    public static void setPulseEnabled(boolean enabled) {
        record("pulse " + enabled);
    }
}
