/*
 * Wraps the static Chartboost SDK as an ad unit. The constructor registers the object for activity
 * lifecycle callbacks. configure reads the app id and signature from the JSON config, installs the
 * ad-unit delegate, starts the SDK and then requests caching for configured locations. Location
 * names become an integer ad type by looking up the "type" field under "ads" in the stored ad-unit
 * config, and play, available and cacheControl all go through that lookup. SDK calls are mostly
 * posted to the main thread, and many public methods do nothing or return a default until
 * _initialized is set.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import java.util.Hashtable;
import java.util.Map;

/**
 * Bridges the Chartboost SDK to the AldeLia ad-unit layer. It is registered as a PluginListener so
 * that activity lifecycle events are forwarded to Chartboost.
 */
public class PluginChartboost extends AbstractAdUnit
        implements InterfaceAds, PluginListener {
    /**
     * Host context, cast to an Activity whenever the SDK needs one; a context that is not an
     * Activity makes those casts throw ClassCastException.
     */
    private Context mContext = null;
    private static boolean mDebug = true;

    /**
     * Delegate passed to Chartboost.setDelegate; configure replaces the constructor's default
     * listener with the ad-unit listener before init runs.
     */
    private ChartboostDelegate mListener;
    /**
     * Gate for the SDK-facing methods. It is set by configure on the caller's thread and again
     * inside init's main-thread task, so it can read true before startWithAppId has actually run.
     */
    private boolean _initialized;
    public static final String TAG = "Chartboost";

    public PluginChartboost(Context ctx) {
        super(ctx);
        mContext = ctx;
        mListener = new PluginChartboostListener();
        // Register this plugin so it receives the activity lifecycle callbacks.
        AldeliaLog.d(TAG, "Register Chartboost");
        AldeLia.addListener(this);
    }

    private Activity getActivity() {
        return (Activity) (Object) mContext;
    }

    @Override
    public void configure(JSON config) {

        // A null config returns before init, leaving _initialized false unless init is called
        // separately, so the gated methods stay no-ops.
        if (config == null) {
            return;
        }
        super.configure(config);
        final JSON config_final = config;

        final String app_id = config.get("id").getStringValue();
        final String signature = config.get("signature").getStringValue();
        // Must be assigned before init, because init's queued task reads mListener only when it
        // runs on the main thread.
        mListener = new PluginChartboostAdUnitListener(this);

        init(app_id, signature);
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Without an explicit, non-empty cache map, one is built marking every location
                // under "ads" as true. For example, ads {"a":{…},"b":{…}} yields cache
                // {"a":true,"b":true}, and cacheControl then requests caching for each of those
                // whose type it recognises.
                JSON cache = config_final.get("cache");
                if( cache.isNull() || cache.getObjectElements().size() == 0) {
                    cache = new JSON();
                    AldeliaLog.i(TAG, "Chartboost as AdUnit. Auto caching ads:");
                    JSON ads = config_final.get("ads");
                    String[] keys = ads.getObjectElements().keySet().toArray(new String[0]);
                    for (String key : keys) {
                        AldeliaLog.i(TAG, "   %s", key);
                        cache.put(key, new JSON(true));
                    }
                }
                cacheControl(cache);
            }
        });
        _initialized = true;
    }

    public void init(final String appId, final String signature) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                _initialized = true;

                // The SDK is started first, then the delegate is set, and only then are the create
                // and start lifecycle calls forwarded for the host activity.
                Chartboost.startWithAppId(getActivity(), appId, signature);

                Chartboost.setDelegate(mListener);

                // Notify the beginning of the user session
                Chartboost.onCreate(getActivity());
                Chartboost.onStart(getActivity());
            }
        });
    }

    public void show(final String loc, final int typeId) {
        if (!_initialized) {
            return;
        }
        final String location =loc;
        final int type = typeId;
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Any type code other than the three constants, including -1, falls back to an
                // interstitial; play filters out -1 before it calls here.
                switch (type) {
                    case CB_Type_Interstitial:
                        Chartboost.showInterstitial(location);
                        break;
                    case CB_Type_RewardedVideo:
                        Chartboost.showRewardedVideo(location);
                        break;
                    case CB_Type_MoreApp:
                        Chartboost.showMoreApps(location);
                        break;
                    default:
                        // Default interstitial ad
                        Chartboost.showInterstitial(location);
                }
            }
        });
    }

    public boolean isAnyViewVisible() {
        if ( !_initialized) {
            return false;
        }
        return Chartboost.isAnyViewVisible();
    }

    public boolean isAvailable(final String location, final int type) {
        if ( !_initialized) {
            return false;
        }
        // -1 is what getTypeForLocation returns for a location missing from the config or with an
        // unrecognised type, so such a location reports unavailable.
        if (type == -1) {
            AldeliaLog.i(TAG, "Checking availability for unknown location %s", location);
            return false;
        }
        // A type code outside the three constants falls through to the final return false.
        switch (type) {
            case CB_Type_Interstitial:
                return Chartboost.hasInterstitial(location);
            case CB_Type_RewardedVideo:
                return Chartboost.hasRewardedVideo(location);
            case CB_Type_MoreApp:
                return Chartboost.hasMoreApps(location);
        }
        return false;
    }

    public boolean available(String loc) {
        // The type comes from config, so only locations typed interstitial or rewarded_video can
        // report true here.
        return isAvailable(loc, getTypeForLocation(loc));
    }

    public void cache(final String loc, final int type) {
        final String location =loc;
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked inside the task, so it is read on the main thread when the
                // task runs, not when cache is called.
                if ( !_initialized) {
                    return;
                }
                switch (type) {
                    case CB_Type_Interstitial:
                        Chartboost.cacheInterstitial(location);
                        break;
                    case CB_Type_RewardedVideo:
                        Chartboost.cacheRewardedVideo(location);
                        break;
                    case CB_Type_MoreApp:
                        Chartboost.cacheMoreApps(location);
                        break;
                    default:
                        // Default interstitial ad
                        Chartboost.cacheInterstitial(location);
                }
            }
        });
    }

    public void setAutoCacheAds(final boolean shouldCache) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if ( !_initialized) {
                    return;
                }
                Chartboost.setAutoCacheAds(shouldCache);
            }
        });
    }

    public boolean getAutoCacheAds() {
        if ( !_initialized) {
            return false;
        }
        return Chartboost.getAutoCacheAds();
    }

    public void closeImpression() {
        if ( !_initialized) {
            return;
        }
        Chartboost.closeImpression();
    }

    public void didPassAgeGate(boolean pass) {
        if ( !_initialized) {
            return;
        }
        Chartboost.didPassAgeGate(pass);
    }

    public void setShouldPauseClickForConfirmation(boolean shouldPause) {
        if ( !_initialized) {
            return;
        }
        Chartboost.setShouldPauseClickForConfirmation(shouldPause);
    }

    public void setCustomID(String customID) {
        if ( !_initialized) {
            return;
        }
        Chartboost.setCustomId(customID);
    }

    public String getCustomID() {
        if ( !_initialized) {
            // Returns an empty string rather than null before initialization.
            return "";
        }
        return Chartboost.getCustomId();
    }

    public void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {
        if ( !_initialized) {
            return;
        }
        Chartboost.setShouldRequestInterstitialsInFirstSession(shouldRequest);
    }

    public void setShouldDisplayLoadingViewForMoreApps(boolean shouldDisplay) {
        if ( !_initialized) {
            return;
        }
        Chartboost.setShouldDisplayLoadingViewForMoreApps(shouldDisplay);
    }

    public void setShouldPrefetchVideoContent(boolean shouldPrefetch) {
        if ( !_initialized) {
            return;
        }
        Chartboost.setShouldPrefetchVideoContent(shouldPrefetch);
    }

    public void init(Hashtable<String, String> info) {
    }

    public void showAds(Hashtable<String, String> info) {
    }

    public void hideAds(Hashtable<String, String> info) {
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public String getSDKVersion() {
        return "5.2.0";
    }

    public String getPluginVersion() {
        return "1.0";
    }

    public void onStart() {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.onStart(getActivity());
            }
        });
    }

    public void onStop() {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.onStop(getActivity());
            }
        });
    }

    public void onResume() {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.onResume(getActivity());
            }
        });
    }

    public void onPause() {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.onPause(getActivity());
            }
        });
    }

    public void onDestroy() {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.onDestroy(getActivity());
            }
        });
    }

    public boolean onBackPressed() {
        // Not gated by _initialized and not posted to the main thread; the SDK's answer is
        // returned directly to the caller.
        return Chartboost.onBackPressed();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Integer ad types shared by show, cache and isAvailable; -1 stands for an unknown type.
     */
    static final int CB_Type_Interstitial = 0;
    static final int CB_Type_RewardedVideo = 1;
    static final int CB_Type_MoreApp = 2;

    int getTypeForLocation(String location)
    {
        int type = -1;
        JSON obj = _adunit_config.get(new String[]{"ads"}).get(location);
        String ad_type = "";
        if( obj != null ) {
            ad_type = obj.get(new String[] {"type"}).getStringValue();
            // The match ignores case, so {"type":"Rewarded_Video"} gives 1. Any other type string,
            // including a more-apps one, leaves -1, so CB_Type_MoreApp is never produced here.
            if( ad_type.equalsIgnoreCase("interstitial") ) {
                type = 0;
            } else if( ad_type.equalsIgnoreCase("rewarded_video") ) {
                type = 1;
            }
        }
        return type;
    }

    public boolean play(final String location, final JSON options) {
        if ( !_initialized) {
            return false;
        }
        // A null location returns false without logging. A known location is shown asynchronously,
        // so true means the show request was posted, not that an ad appeared.
        if( null != location ) {
            int type = getTypeForLocation(location);
            if( type != -1 ) {
                show(location, type);
                return true;
            }
            AldeliaLog.e(TAG, "Chartboost AdUnit with adType of non playable type: " + type);
        }
        return false;
    }

    public void play() {
        if ( !_initialized) {
            return;
        }
        try {
            // Uses whichever location the "ads" map iterates first; an empty map makes next()
            // throw NoSuchElementException, which is caught and logged.
            String any_zone = _adunit_config.get("ads").getObjectElements().keySet().iterator().next();
            play(any_zone, null);
        } catch (Exception x) {
            AldeliaLog.d(TAG, "Error with Chartboost default playAd: %s", x.getLocalizedMessage());
        }
    }

    public void cacheControl(JSON cacheOpts) {
        if ( !_initialized) {
            return;
        }

        // The reserved key __ADS__ toggles SDK auto-caching, on only for the case-insensitive
        // string "true". Every other key is a location name whose value is only logged, so a
        // location listed as false is still cached.
        for (Map.Entry<String, JSON> entry : cacheOpts.getObjectElements().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue().getStringValue();
            if( key.equals("__ADS__") ) {
                AldeliaLog.d(TAG, "Requesting cache control autoCacheAds");
                Chartboost.setAutoCacheAds(value.equalsIgnoreCase("true"));
                continue;
            }
            // Each entry has its own try, so a location missing from "ads" or lacking a type is
            // logged and the remaining entries are still processed.
            try {
                String type = _adunit_config.get("ads").get(key).get("type").getStringValue();
                int itype = -1;
                if (type.equalsIgnoreCase("interstitial")) {
                    itype = CB_Type_Interstitial;
                }
                else if (type.equalsIgnoreCase("rewarded_video")) {
                    itype = CB_Type_RewardedVideo;
                }

                if (itype != -1) {

                    AldeliaLog.d(TAG, "Requesting cache control for location: " + key + " value: " + value);
                    cache(key, itype);
                } else {
                    AldeliaLog.d(TAG, "Requesting cache control for unknown type: " + itype);
                }
            }
            catch (Exception x) {
                AldeliaLog.d(TAG, "Error setting cache " + key + "=" + value);
            }
        }
    }

    public String identify() {
        return "Unit 1.0.0";
    }

    public String getId() {
        return TAG;
    }
}
