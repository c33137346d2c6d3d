/*
 * init must run first, from the Activity's onCreate. It stores the Activity as the engine's
 * Context, empties the listener list and the plug-in registry, and starts or keeps a GL
 * HandlerThread and a background HandlerThread. The run and execute methods then post work to the
 * Handlers of those threads. loadPlugin builds each plug-in by reflection and registers it by name
 * for getPlugin. It also adds the plug-in to the listeners that AldeLiaActivity walks on each
 * lifecycle call.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's Java side: its threads (main, GL, background), the plug-ins it loads, and the
 * listeners that receive the Activity's lifecycle.
 */
public class AldeLia {
    private static final String TAG = "AldeLia";

    // Copy-on-write: a listener may remove itself while the lifecycle is being handed round.
    static final List<PluginListener> listeners = new CopyOnWriteArrayList<PluginListener>();
    /**
     * Every read and write locks on the map itself, since HashMap does no locking of its own.
     */
    private static final Map<String, Object> plugins = new HashMap<String, Object>();

    private static Activity activity;
    private static Handler mainHandler;
    private static Handler glHandler;
    private static Handler backgroundHandler;

    /**
     * A second call, e.g. when the Activity is recreated, drops every plug-in and listener from
     * before, but the GL and background threads survive through start.
     */
    public static void init(Activity act) {
        activity = act;
        listeners.clear();
        synchronized (plugins) {
            plugins.clear();
        }
        mainHandler = new Handler(Looper.getMainLooper());
        glHandler = start("GLThread", glHandler);
        backgroundHandler = start("Background", backgroundHandler);
    }

    /**
     * Returns running unchanged while its thread is alive. On the first call, or when the thread
     * has quit, it starts a new named thread; getLooper waits until that thread has prepared its
     * Looper, so the Handler never binds to a null one.
     */
    private static Handler start(String name, Handler running) {
        if (running != null && running.getLooper().getThread().isAlive()) {
            return running;
        }
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public static Context getContext() {
        return activity;
    }

    public static void runOnMainThread(Runnable r) {
        // On the main thread r runs at once, before this returns; from any other thread it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public static void runOnGLThread(Runnable r) {
        // Always queued, even when called from the GL thread itself, so r never runs before this
        // returns.
        glHandler.post(r);
    }

    public static void executeInBackground(Runnable r) {
        backgroundHandler.post(r);
    }

    public static void addListener(PluginListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(PluginListener listener) {
        listeners.remove(listener);
    }

    public static Object getPlugin(String jniName) {
        synchronized (plugins) {
            return plugins.get(jniName);
        }
    }

    /**
     * What the engine calls to create a plug-in, e.g. "com/aldelia/plugin/PluginAdMob": the class is
     * made with its (Context) constructor, registered under that name and, as a PluginListener,
     * handed the lifecycle.
     */
    public static Object loadPlugin(String jniName) {
        try {
            // The slash-separated name becomes a dotted class name for Class.forName;
            // setAccessible lets a non-public constructor be used.
            Constructor<?> ctor = Class.forName(jniName.replace('/', '.')).getDeclaredConstructor(Context.class);
            ctor.setAccessible(true);
            Object plugin = ctor.newInstance(activity);
            synchronized (plugins) {
                plugins.put(jniName, plugin);
            }
            // A plug-in that is not a PluginListener is still registered but gets no lifecycle
            // calls.
            if (plugin instanceof PluginListener) {
                addListener((PluginListener) plugin);
            }
            return plugin;
        } catch (Exception e) {
            // A missing class, a missing (Context) constructor or a constructor that throws all
            // end here: nothing is registered and the engine gets null.
            AldeliaLog.e(TAG, "cannot load plugin " + jniName, e);
            return null;
        }
    }
}
