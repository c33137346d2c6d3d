/*
 * Wraps the static AppTracker API as an ad unit. configure reads an api_key and an ads object,
 * fills a map from engine ad keys to LeadBolt placement names, registers a
 * PluginLeadBoltAdUnitListener and starts the session. Play, availability and cache requests from
 * the engine name ad keys, and getPlacement turns these into LeadBolt names before AppTracker is
 * called; when results arrive, the listener maps the names back through keyFor. The posted methods
 * only queue a Runnable that captures their final arguments, so they return before the SDK work
 * runs and report nothing back.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.apptracker.android.track.AppTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges the LeadBolt AppTracker SDK to the AldeLia ad-unit interface. Most calls are posted to
 * the main thread; isAdReady, onResume and onPause run on the caller's thread instead.
 */
public class PluginLeadBolt extends AbstractAdUnit implements PluginListener {
    private static final String PLUGIN_LOG_TAG = "PluginLeadBolt";

    /**
     * super(ctx) must come first; mContext keeps this class's own reference because every
     * AppTracker call here passes it.
     */
    public PluginLeadBolt(Context ctx) {
        super(ctx);
        mContext = ctx;
    }

    @Override
    public void configure(JSON c) {
        super.configure(c);
        nativeInit(c);

        _adunit_config = c;
    }

    /**
     * Returns false without touching the map or the SDK when config is null or api_key is an empty
     * string; otherwise it copies the ads, registers the listener, sets the framework, starts the
     * session and returns true. Example: {"api_key":"k","ads":{"video":{"name":"p1"}}} leaves
     * mADsMap as video→p1 and starts a session with k.
     */
    public boolean nativeInit(JSON config) {
        final String keyApiKey = "api_key";
        final String keyADs = "ads";

        if (null == config) {
            Log.d(PLUGIN_LOG_TAG, "config json is null");
            return false;
        }

        final String apiKey = config.get(keyApiKey).getStringValue();
        if (0 == apiKey.length()) {
            Log.d(PLUGIN_LOG_TAG, "account missing");
            return false;
        }

        // Each entry of the ads object maps an ad key to its name string; entries from an earlier
        // call stay, and a repeated key replaces the older name.
        Map<String, JSON> ads = config.get(keyADs).getObjectElements();
        for (Map.Entry<String, JSON> entry : ads.entrySet()) {
            String key = entry.getKey();
            JSON value = entry.getValue();
            mADsMap.put(key, value.get("name").getStringValue());
        }

        // The listener gets this unit so its callbacks can call keyFor; a new listener is built on
        // every call and handed to AppTracker on the main thread.
        mListener = new PluginLeadBoltAdUnitListener(this);
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.setModuleListener(mListener);
            }
        });

        // This call runs on the calling thread, unlike the posted listener and session calls
        // around it; a later setFramework call can replace the value.
        AppTracker.setFramework("cocos2dx");

        startSession(apiKey);

        return true;
    }

    /**
     * nativeInit also calls this; apiKey is final so the posted Runnable can capture it.
     */
    public void startSession(final String apiKey) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.startSession(mContext, apiKey);
            }
        });
    }

    public void closeSession() {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.closeSession(mContext, false);
            }
        });
    }

    public void sync() {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.sync(mContext);
            }
        });
    }

    /**
     * Each event and transaction overload maps one-to-one to the AppTracker overload with the same
     * arguments, with mContext put in front; the optional ref and instant values pass through as
     * given.
     */
    public void event(final String name) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name);
            }
        });
    }

    public void event(final String name, final boolean instant) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, instant);
            }
        });
    }

    public void event(final String name, final float floatValue) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, floatValue);
            }
        });
    }

    public void event(final String name, final float floatValue, final boolean instant) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, floatValue, instant);
            }
        });
    }

    public void event(final String name, final float floatValue, final String ref) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, floatValue, ref);
            }
        });
    }

    public void event(final String name, final float floatValue, final String ref, final boolean instant) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, floatValue, ref, instant);
            }
        });
    }

    public void event(final String name, final String value) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, value);
            }
        });
    }

    public void event(final String name, final String value, final boolean instant) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, value, instant);
            }
        });
    }

    public void event(final String name, final String value, final String ref) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, value, ref);
            }
        });
    }

    public void event(final String name, final String value, final String ref, final boolean instant) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, value, ref, instant);
            }
        });
    }

    /**
     * floatValue and currencyCode go to AppTracker unchanged, and nothing here checks the code or
     * the amount.
     */
    public void transaction(final String name, final float floatValue, final String currencyCode) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.transaction(mContext, name, floatValue, currencyCode);
            }
        });
    }

    public void transaction(final String name, final float floatValue, final String currencyCode, final boolean instant) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.transaction(mContext, name, floatValue, currencyCode, instant);
            }
        });
    }

    public void transaction(final String name, final float floatValue, final String currencyCode, final String ref) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.transaction(mContext, name, floatValue, currencyCode, ref);
            }
        });
    }

    public void transaction(final String name, final float floatValue, final String currencyCode, final String ref, final boolean instant) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.transaction(mContext, name, floatValue, currencyCode, ref, instant);
            }
        });
    }

    /**
     * The placement is resolved on the main thread when the Runnable runs, so the lookup sees the
     * map as it is then. An unknown key makes the Runnable return with no SDK call and no listener
     * callback. Example: with video→p1, loadModule("video") loads p1, loadModule("") loads the
     * fallback entry and loadModule("banner") does nothing.
     */
    public void loadModule(final String placement) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String name = getPlacement(placement);
                if (null == name) {
                    return;
                }

                AppTracker.loadModule(mContext, name);
            }
        });
    }

    /**
     * The placement is resolved as in loadModule(placement), and userData goes to AppTracker with
     * the resolved name.
     */
    public void loadModule(final String placement, final String userData) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String name = getPlacement(placement);
                if (null == name) {
                    return;
                }

                AppTracker.loadModule(mContext, name, userData);
            }
        });
    }

    /**
     * The lookup and the silent skip match loadModule, but this asks AppTracker to cache; the
     * listener's onModuleCached turns that into an availability notification.
     */
    public void loadModuleToCache(final String placement) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String name = getPlacement(placement);
                if (null == name) {
                    return;
                }

                AppTracker.loadModuleToCache(mContext, name);
            }
        });
    }

    public void loadModuleToCache(final String placement, final String userData) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String name = getPlacement(placement);
                if (null == name) {
                    return;
                }

                AppTracker.loadModuleToCache(mContext, name, userData);
            }
        });
    }

    public void destroyModule() {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.destroyModule();
            }
        });
    }

    public void setCrashHandlerStatus(final boolean enable) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.setCrashHandlerStatus(enable);
            }
        });
    }

    public void crashWithName(final String crashName, final String description) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.crashReport(mContext, crashName, description);
            }
        });
    }

    public void fixAdOrientation(final int orientation) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.fixAdOrientation(orientation);
            }
        });
    }

    /**
     * Unlike the posted calls, this runs on the caller's thread and returns at once. It returns
     * false when no name resolves; otherwise it returns AppTracker's answer for the resolved name.
     */
    public boolean isAdReady(final String placement) {
        String name = getPlacement(placement);
        if (null == name) {
            return false;
        }

        return AppTracker.isAdReady(name);
    }

    public void setAgeRange(final String range) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.setAgeRange(range);
            }
        });
    }

    public void setGender(final String gender) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.setGender(gender);
            }
        });
    }

    public void setFramework(final String f) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.setFramework(f);
            }
        });
    }

    // An empty placement falls back to the first configured ad.
    private String getPlacement(String placement) {
        String name = null;

        if (null != placement && 0 != placement.length()) {
            // A non-empty key that is not in the map gives null, which every caller treats as
            // "skip".
            name = mADsMap.get(placement);
        } else {
            // The loop stops after one entry, so the fallback is whichever value HashMap iteration
            // yields first, not necessarily the first ad in the config; an empty map leaves name
            // null.
            for (Map.Entry<String, String> entry : mADsMap.entrySet()) {
                name = entry.getValue();
                break;
            }
        }
        return name;
    }

    // The reverse of getPlacement: results come back under the ad key the engine asked for.
    String keyFor(String name) {
        // Scans every entry, so the cost grows with the number of ads. When two keys share a name,
        // the first one iterated wins; a name not found, null included, is returned unchanged.
        for (Map.Entry<String, String> entry : mADsMap.entrySet()) {
            if (entry.getValue().equals(name)) {
                return entry.getKey();
            }
        }
        return name;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onResume() {
        // This is called directly, not posted, so AppTracker.resume runs on whatever thread
        // delivers the lifecycle event; onPause below does the same.
        AppTracker.resume(mContext);
    }

    public void onPause() {
        AppTracker.pause(mContext);
    }

    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean available(String location) {
        // Engine availability queries use the same lookup as isAdReady, so an empty location asks
        // about the fallback ad.
        return isAdReady(location);
    }

    @Override
    public boolean play(String location, JSON options) {
        // Returns true as soon as the load is posted, and options are never read. An unknown
        // location gives no later callback; the real outcome arrives only through the listener.
        loadModule(location);
        return true;
    }

    @Override
    public void play() {
        // The empty placement selects the fallback entry from getPlacement.
        loadModule("");
    }

    @Override
    public void cacheControl(JSON cacheOpts) {
        // The name field is treated as an engine ad key and resolved inside loadModuleToCache, so
        // an empty name caches the fallback ad.
        String placement = cacheOpts.get("name").getStringValue();

        loadModuleToCache(placement);
    }

    @Override
    public String identify() {
        return "Unit 1.0";
    }

    @Override
    public String getId() {
        return "LeadBolt";
    }

    /**
     * Set once in the constructor and passed to every AppTracker call that takes a context.
     */
    private Context mContext;

    /**
     * The listener most recently registered with AppTracker by nativeInit.
     */
    private AldeLiaLeadBoltListener mListener;

    /**
     * Maps engine ad keys to LeadBolt placement names. nativeInit fills it; it is read in the
     * Runnables posted to the main thread, in isAdReady on the caller's thread and in keyFor on
     * the listener's callback thread.
     */
    private Map<String, String> mADsMap = new HashMap<String, String>();
}
