// Stand-in for LeadBolt's AppTracker SDK (not the real SDK): records the analytics calls it is given; within a session, caching a module makes it ready, and loading one shows it (a video module finishes its media) and closes it, each reported on the main looper.
package com.apptracker.android.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.apptracker.android.listener.AppModuleListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppTracker {
    public static final List<String> RECORDED = new ArrayList<String>();
    private static final Set<String> cached = new HashSet<String>();
    private static AppModuleListener listener;
    private static String apiKey;

    /**
     * Each call is only appended to RECORDED as its list's text, for instance "[event, level,
     * 2.0]" for event(context, "level", 2.0f); unlike LeadBolt's SDK, nothing is sent to a server.
     */
    private static void record(Object... call) {
        RECORDED.add(Arrays.asList(call).toString());
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void setModuleListener(AppModuleListener moduleListener) {
        listener = moduleListener;
    }

    public static void startSession(Context context, String key) {
        apiKey = key;
        record("startSession", key);
    }

    public static void closeSession(Context context, boolean sync) {
        apiKey = null;
        record("closeSession", sync);
    }

    public static void sync(Context context) {
        record("sync");
    }

    public static void event(Context context, String name) {
        record("event", name);
    }

    public static void event(Context context, String name, boolean instant) {
        record("event", name, instant);
    }

    public static void event(Context context, String name, float value) {
        record("event", name, value);
    }

    public static void event(Context context, String name, float value, boolean instant) {
        record("event", name, value, instant);
    }

    public static void event(Context context, String name, float value, String ref) {
        record("event", name, value, ref);
    }

    public static void event(Context context, String name, float value, String ref, boolean instant) {
        record("event", name, value, ref, instant);
    }

    public static void event(Context context, String name, String value) {
        record("event", name, value);
    }

    public static void event(Context context, String name, String value, boolean instant) {
        record("event", name, value, instant);
    }

    public static void event(Context context, String name, String value, String ref) {
        record("event", name, value, ref);
    }

    public static void event(Context context, String name, String value, String ref, boolean instant) {
        record("event", name, value, ref, instant);
    }

    public static void transaction(Context context, String name, float value, String currencyCode) {
        record("transaction", name, value, currencyCode);
    }

    public static void transaction(Context context, String name, float value, String currencyCode, boolean instant) {
        record("transaction", name, value, currencyCode, instant);
    }

    public static void transaction(Context context, String name, float value, String currencyCode, String ref) {
        record("transaction", name, value, currencyCode, ref);
    }

    public static void transaction(Context context, String name, float value, String currencyCode, String ref, boolean instant) {
        record("transaction", name, value, currencyCode, ref, instant);
    }

    public static void loadModule(Context context, String placement) {
        loadModule(context, placement, null);
    }

    /**
     * No ad is fetched or shown, unlike the SDK: on a later main-looper turn the placement is
     * reported loaded, then media finished if its name contains "video", then closed, and its
     * cache entry is dropped.
     */
    public static void loadModule(Context context, final String placement, String userData) {
        post(new Runnable() {
            @Override
            public void run() {
                if (apiKey == null || apiKey.length() == 0) {
                    listener.onModuleFailed(placement, "No session started", false);
                    return;
                }
                cached.remove(placement);
                listener.onModuleLoaded(placement);
                if (placement.contains("video")) {
                    listener.onMediaFinished(true);
                }
                listener.onModuleClosed(placement);
            }
        });
    }

    public static void loadModuleToCache(Context context, String placement) {
        loadModuleToCache(context, placement, null);
    }

    public static void loadModuleToCache(Context context, final String placement, String userData) {
        post(new Runnable() {
            @Override
            public void run() {
                if (apiKey == null || apiKey.length() == 0) {
                    listener.onModuleFailed(placement, "No session started", true);
                    return;
                }
                cached.add(placement);
                listener.onModuleCached(placement);
            }
        });
    }

    /**
     * True from a cache report until the placement is next loaded; closing the session leaves it
     * set.
     */
    public static boolean isAdReady(String placement) {
        return cached.contains(placement);
    }

    public static void destroyModule() {
        // A module shown here has already closed, so there is nothing left to destroy.
    }

    public static void setFramework(String framework) {
        record("setFramework", framework);
    }

    public static void setCrashHandlerStatus(boolean enabled) {
        record("setCrashHandlerStatus", enabled);
    }

    public static void crashReport(Context context, String name, String description) {
        record("crashReport", name, description);
    }

    public static void fixAdOrientation(int orientation) {
        record("fixAdOrientation", orientation);
    }

    public static void setAgeRange(String range) {
        record("setAgeRange", range);
    }

    public static void setGender(String gender) {
        record("setGender", gender);
    }

    public static void resume(Context context) {
        record("resume");
    }

    public static void pause(Context context) {
        record("pause");
    }
}
