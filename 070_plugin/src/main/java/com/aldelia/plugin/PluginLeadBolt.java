/*
 * Wraps the AppTracker SDK as an ad unit. configure passes the JSON config to nativeInit, which
 * reads "api_key" and an "ads" object of placement keys to module names into mADsMap, registers a
 * PluginLeadBoltAdUnitListener and starts a session. Most public methods hand their AppTracker
 * call to AldeLia.runOnMainThread; isAdReady is the exception and calls the SDK directly. The load
 * methods turn a placement key into a module name through getPlacement, so they only do something
 * after nativeInit has filled mADsMap. The lifecycle hooks do nothing, and play forwards to
 * loadModule.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.apptracker.android.track.AppTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PluginLeadBolt extends AbstractAdUnit implements PluginListener {

    /**
     * Tag used by the Log.d messages in nativeInit.
     */
    private static final String PLUGIN_LOG_TAG = "PluginLeadBolt";

    /**
     * Context passed to every AppTracker call that needs one.
     */
    private Context                            mContext;
    /**
     * Placement key to SDK module name, filled by nativeInit and read by getPlacement; it is never
     * cleared, so a second configure adds to it and overwrites repeated keys.
     */
    private Map<String,String>                 mADsMap = new HashMap<String,String>();
    /**
     * Kept in a field so the main-thread runnable can read the same instance that nativeInit
     * built.
     */
    private AldeLiaLeadBoltListener             mListener;


    public PluginLeadBolt( Context ctx) {
        super(ctx);
        mContext = ctx;
    }

    @Override
    public void configure(JSON config) {
        // nativeInit's boolean result is ignored here, so _adunit_config is stored even when init
        // returned false.
        super.configure(config);

        nativeInit(config);
        _adunit_config = config;
    }

    /**
     * Returns false without registering a listener or starting a session when config is null or
     * the API key is empty; true once both have been queued.
     */
    public boolean nativeInit(JSON config) {
        final String keyApiKey = "api_key";
        final String keyADs = "ads";

        if (null == config) {
            Log.d(PLUGIN_LOG_TAG, "config json is null");
            return false;
        }
        // An empty key stops init here, before mADsMap, the listener or the session are touched.
        String apiKey = config.get(new String[] {keyApiKey}).getStringValue();
        if (0 == apiKey.length()) {
            Log.d(PLUGIN_LOG_TAG, "account missing");
            return false;
        }

        // Each entry's "name" value is stored under its key, e.g.
        // {"ads":{"main":{"name":"inapp"}}} gives mADsMap {"main" -> "inapp"}, so
        // loadModule("main") loads module "inapp".
        Map<String,JSON> ads = config.get(new String[] {keyADs}).getObjectElements();
        for (Map.Entry<String, JSON> entry : ads.entrySet()) {
            String key = entry.getKey();
            JSON   val = entry.getValue();
            mADsMap.put(key, val.get(new String[] {"name"}).getStringValue());
        }

        mListener = new PluginLeadBoltAdUnitListener(this);
        // The listener registration is queued before startSession queues the session start.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.setModuleListener(mListener);
            }
        });

        startSession(apiKey);
        return true;
    }

    /**
     * apiKey is final so the runnable can capture it; the SDK call happens later on the main
     * thread.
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
                // The false argument is passed unchanged to AppTracker.closeSession.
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

    public void event(final String name, final float value) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, value);
            }
        });
    }

    public void event(final String name, final float value, final boolean instant) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, value, instant);
            }
        });
    }

    /**
     * Same parameter types as the (String, float, boolean) overload except the third, which is the
     * currency string.
     */
    public void event(final String name, final float value, final String currency) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, value, currency);
            }
        });
    }

    public void event(final String name, final float value, final String currency, final boolean instant) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, value, currency, instant);
            }
        });
    }

    /**
     * A String value picks the SDK's string overload instead of the float one.
     */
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

    /**
     * Three-String overload: the second argument is the currency and the third the value, in that
     * order.
     */
    public void event(final String name, final String currency, final String value) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, currency, value);
            }
        });
    }

    public void event(final String name, final String currency, final String value, final boolean instant) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.event(mContext, name, currency, value, instant);
            }
        });
    }

    public void transaction(final String name, final float value, final String currency) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.transaction(mContext, name, value, currency);
            }
        });
    }

    public void transaction(final String name, final float value, final String currency, final boolean instant) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.transaction(mContext, name, value, currency, instant);
            }
        });
    }

    /**
     * Adds a reference string to the float transaction; the SDK call receives the arguments in the
     * same order.
     */
    public void transaction(final String name, final float value, final String currency, final String reference) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.transaction(mContext, name, value, currency,reference);
            }
        });
    }

    public void transaction(final String name, final float value, final String currency, final String reference, final boolean instant) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.transaction(mContext, name, value, currency,reference,instant);
            }
        });
    }

    /**
     * The placement lookup runs inside the runnable, so mADsMap is read on the main thread; an
     * unknown key, or an empty map before nativeInit, returns quietly without loading.
     */
    public void loadModule(final String placement) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String name = getPlacement(placement);
                if(null == name) {
                    return;
                }
                AppTracker.loadModule(mContext, name);
            }
        });
    }

    /**
     * As loadModule(placement), but passes userData through to the SDK.
     */
    public void loadModule(final String placement, final String userData ) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String name = getPlacement(placement);
                if(null == name) {
                    return;
                }
                AppTracker.loadModule(mContext, name, userData);
            }
        });
    }

    /**
     * Same lookup as loadModule, but asks the SDK to cache the module rather than load it.
     */
    public void loadModuleToCache(final String placement) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String name = getPlacement(placement);
                if(null == name) {
                    return;
                }
                AppTracker.loadModuleToCache(mContext, name);
            }
        });
    }

    /**
     * Caching variant that also passes userData through.
     */
    public void loadModuleToCache(final String placement, final String userData ) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String name = getPlacement(placement);
                if(null == name) {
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

    public void crashWithName(final String file, final String message) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.crashReport(mContext, file, message);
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
     * Runs on the caller's thread and passes adName straight to the SDK, so it expects a module
     * name, not a placement key from mADsMap.
     */
    public boolean isAdReady(String adName) {
        return AppTracker.isAdReady(adName);
    }

    public void setAgeRange(final String ageRange) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.setAgeRange(ageRange);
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

    public void setFramework(final String framework) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.setFramework(framework);
            }
        });
    }

    /**
     * Null or empty placement takes the first entry of mADsMap; any other key is a direct lookup
     * that yields null when absent.
     */
    private String getPlacement(final String placement) {
        String name = null;
        if (null == placement || 0 == placement.length()) {
            // get first element if not set placement.

            Set<Map.Entry<String, String>> ads = mADsMap.entrySet();
            // HashMap iteration order, not config order, decides which entry counts as first when
            // there are several.
            Iterator<Map.Entry<String, String>> it = ads.iterator();
            if (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                name =  entry.getValue();
            }
        } else {
            name = mADsMap.get(placement);
        }
        return name;
    }

    /**
     * The lifecycle hooks leave the SDK untouched.
     */
    public void onStart() {}

    public void onStop() {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    /**
     * Returning false leaves the back press unhandled by this unit.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Returning false means the activity result is not consumed here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }


    /**
     * options is ignored; location is treated as a placement key.
     */
    public void play(String location, JSON options)
    {
        loadModule(location);
    }
    /**
     * The empty placement makes getPlacement pick the first entry of mADsMap.
     */
    public void play()
    {
        loadModule("");
    }
    public String identify()
    {
        return "Unit 1.0";
    }
    public String getId()
    {
        return "LeadBolt";
    }

}
