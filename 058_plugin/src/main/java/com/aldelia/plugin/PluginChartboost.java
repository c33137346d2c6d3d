/*
 * Wraps the Chartboost SDK as a configurable ad unit. configure reads an app id and signature from
 * JSON and posts the SDK start to the main thread. It then caches either the ads named under
 * "cache" or, if that is empty, every entry under "ads". play and available turn an ad name into
 * an SDK ad kind through that entry's "type" field, and show and cache post the matching SDK call
 * to the main thread. The _initialized flag guards most calls, and the activity lifecycle
 * callbacks are forwarded to the SDK through the context cast to Activity.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.InPlay.CBInPlay;

import java.util.Hashtable;
import java.util.Map;

public class PluginChartboost extends AbstractAdUnit
        implements InterfaceAds, PluginListener {

    public static final String TAG = "Chartboost";

    /**
     * Codes for the SDK ad kinds, shared by show, isAvailable and cache, with -1 meaning no known
     * kind. getTypeForLocation and cache(String) only ever produce 0, 1 or -1, so the more-apps
     * and in-play codes arrive only through direct calls.
     */
    static final int CB_Type_Interstitial  = 0;
    static final int CB_Type_RewardedVideo = 1;
    static final int CB_Type_MoreApp       = 2;
    static final int CB_Type_InPlay        = 3;

    private static boolean mDebug = true;
    private ChartboostDelegate mListener;
    private Context mContext;
    /**
     * Guards most SDK calls. It is set inside init's main-thread runnable and also by configure
     * right after posting that runnable, so it can read true before startWithAppId has run.
     */
    private boolean _initialized;

    public PluginChartboost(Context ctx) {
        super(ctx);
        mContext = ctx;
        // Default delegate. configure replaces it with an ad-unit listener before calling init,
        // and init's runnable registers whichever listener is current when it runs.
        mListener = new PluginChartboostListener();
        AldeliaLog.d(TAG, "Register Chartboost");
        AldeLia.addListener(this);
    }

    /**
     * Every SDK call that needs an activity goes through this cast, so the constructor's context
     * must be an Activity or these calls throw ClassCastException.
     */
    private Activity getActivity() { return (Activity)mContext; }

    @Override
    public void configure(final JSON c) {
        if (null != c) {
            super.configure(c);
            final String appId = c.get(new String[]{ "id" }).getStringValue();
            final String signature  = c.get(new String[]{ "signature" }).getStringValue();
            // Replaced before init so that the setDelegate call in init's runnable registers the
            // listener holding this instance.
            mListener = new PluginChartboostAdUnitListener(this);

            init(appId, signature);
            // Posted after init's runnable, so cache requests are queued behind the SDK start.
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    JSON cache = c.get(new String[]{"cache"});
                    // Without explicit cache settings, cache every configured ad.
                    if (cache.isNull() || cache.getObjectElements().size() == 0) {
                        cache = new JSON();
                        AldeliaLog.i(TAG, "Chartboost as AdUnit. Auto caching ads:");
                        JSON ads = c.get(new String[]{"ads"});
                        for (String ad : ads.getObjectElements().keySet()) {
                            AldeliaLog.i(TAG, "   %s", ad);
                            // For example, ads {"a":{...},"b":{...}} with no cache settings
                            // produce cache {"a":true,"b":true}, and cacheControl then calls
                            // cache("a") and cache("b").
                            cache.put(ad, new JSON(true));
                        }
                    }
                    cacheControl(cache);
                }
            });
            _initialized = true;
        }
    }

    public void restrictDataCollection(boolean bRestrict) {
        Chartboost.restrictDataCollection(getActivity(), bRestrict);
    }

    public void init(final String appId, final String signature) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                _initialized = true;
                // Starts with the credentials, registers the delegate, and then passes onCreate
                // and onStart to the SDK for the activity, in that order.
                Chartboost.startWithAppId(getActivity(), appId, signature);
                Chartboost.setDelegate(mListener);
                Chartboost.onCreate(getActivity());
                Chartboost.onStart(getActivity());
            }
        });
    }

    public void show(final String loc, final int t) {
        if (!_initialized) {
            return;
        }
        final String location = loc;
        final int type = t;

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Any code other than the four known kinds falls back to an interstitial.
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
                    case CB_Type_InPlay:
                        // An in-play ad is shown only when the SDK returns an object and also
                        // reports one cached for the location; otherwise nothing happens.
                        CBInPlay inPlay = CBInPlay.getInPlay(location);
                        if (inPlay != null && CBInPlay.hasInPlay(location)) {
                            inPlay.show();
                        }
                        break;
                    default:
                        Chartboost.showInterstitial(location);
                        break;
                }
            }
        });
    }

    public boolean isAnyViewVisible() {
        if (!_initialized) {
            return false;
        }

        return Chartboost.isAnyViewVisible();
    }

    public boolean isAvailable(String location, int type) {
        if (!_initialized) {
            return false;
        }

        // getTypeForLocation returns -1 for a name missing from the config or with any other type,
        // so such names are reported unavailable without asking the SDK.
        if (type == -1) {
            AldeliaLog.i(TAG, "Checking availability for unknown location %s", location);
            return false;
        }
        switch (type) {
            case CB_Type_Interstitial:
                return Chartboost.hasInterstitial(location);
            case CB_Type_RewardedVideo:
                return Chartboost.hasRewardedVideo(location);
            case CB_Type_MoreApp:
                return Chartboost.hasMoreApps(location);
            case CB_Type_InPlay:
                CBInPlay inPlay = CBInPlay.getInPlay(location);
                if (inPlay != null) {
                    return CBInPlay.hasInPlay(location);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * For example, with config ads {"reward":{"type":"rewarded_video"}}, available("reward") calls
     * isAvailable("reward", 1), which answers through hasRewardedVideo.
     */
    public boolean available(String  loc) {
        return isAvailable(loc, getTypeForLocation(loc));
    }

    public void cache(final String loc, final int type) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the runnable runs on the main thread, not at the time
                // cache is called.
                if (!_initialized) {
                    return;
                }
                String location = loc;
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
                    case CB_Type_InPlay:
                        CBInPlay.cacheInPlay(location);
                        break;
                    default:
                        Chartboost.cacheInterstitial(location);
                        break;
                }
            }
        });
    }

    public void setAutoCacheAds(final boolean shouldCache) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!_initialized) {
                    return;
                }
                Chartboost.setAutoCacheAds(shouldCache);
            }
        });
    }

    public boolean getAutoCacheAds() {
        if (!_initialized) {
            return false;
        }
        return Chartboost.getAutoCacheAds();
    }

    public void closeImpression() {
        if (!_initialized) {
            return;
        }
        Chartboost.closeImpression();
    }

    public void didPassAgeGate(boolean pass) {
        if (!_initialized) {
            return;
        }
        Log.d("PluginChartboost", "didPassAgeGate is removed");
    }

    public void setShouldPauseClickForConfirmation(boolean shouldPause) {
        if (!_initialized) {
            return;
        }
        Log.d("PluginChartboost", "setShouldPauseClickForConfirmation is removed");
    }
    
    public void setCustomID(String customID) {
        if (!_initialized) {
            return;
        }
        Chartboost.setCustomId(customID);
    }

    /**
     * Returns an empty string, not null, before initialization.
     */
    public String getCustomID() {
        if (!_initialized) {
            return "";
        }
        return Chartboost.getCustomId();
    }
    
    public void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {
        if (!_initialized) {
            return;
        }
        Chartboost.setShouldRequestInterstitialsInFirstSession(shouldRequest);
    }

    public void setShouldDisplayLoadingViewForMoreApps(boolean shouldDisplay) {
        if (!_initialized) {
            return;
        }
        Chartboost.setShouldDisplayLoadingViewForMoreApps(shouldDisplay);
    }
    
    public void setShouldPrefetchVideoContent(boolean shouldPrefetch) {
        if (!_initialized) {
            return;
        }
        Chartboost.setShouldPrefetchVideoContent(shouldPrefetch);
    }

    public void init(Hashtable<String, String> config) {

    }

    public void showAds(Hashtable<String, String> config) {

    }

    public void hideAds(Hashtable<String, String> config) {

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

    /**
     * The lifecycle forwards below post to the main thread and do not check _initialized.
     */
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

    /**
     * Runs on the caller's thread and returns the SDK's answer directly, unlike the posted
     * lifecycle calls.
     */
    public boolean onBackPressed() {
        return Chartboost.onBackPressed();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Reads ads.<location>.type and matches it case-insensitively. For example, "Interstitial"
     * gives 0, "rewarded_video" gives 1, and any other value gives -1.
     */
    int getTypeForLocation(final String location) {
        int type=-1;
        JSON obj = _adunit_config.get( new String[] { "ads" }).get( new String[] { location });
        String ad_type="";
        if (obj != null) {
            ad_type = obj.get(new String[]{"type"}).getStringValue();
            if (ad_type.equalsIgnoreCase("interstitial")) {
                type = CB_Type_Interstitial;
            }
            else if (ad_type.equalsIgnoreCase("rewarded_video")) {
                type = CB_Type_RewardedVideo;
            }
        }
        return type;
    }

    @Override
    public boolean play(String location, JSON options) {
        if (!_initialized) {
            return false;
        }
        if (null == location) {
            return false;
        }
        // Only the interstitial and rewarded-video types configured for the name can pass this
        // check.
        int type = getTypeForLocation(location);
        if (type != -1) {
            show(location, type);
            return true;
        }
        else {
            // type is always -1 here, so the log shows the code rather than the configured string.
            AldeliaLog.e(TAG, "Chartboost AdUnit with adType of non playable type: " + type);
        }
        return false;
    }

    @Override
    public void play() {
        if (!_initialized) {
            return;
        }
        try {
            // Plays the first key of "ads" in the map's iteration order. With no ads, next()
            // throws NoSuchElementException, which is logged here rather than thrown.
            String any_zone = (String) _adunit_config.get( new String[] { "ads" }).getObjectElements().keySet().iterator().next();
            play(any_zone, null);
        }
        catch (Exception x) {
            AldeliaLog.d(TAG, "Error with Chartboost default playAd: %s", x.getLocalizedMessage());
        }
    }

    @Override
    public void cache(String name) {
        try {
            // Uses the same mapping as getTypeForLocation, written out inline. A lookup that
            // throws lands in the catch, which logs only the name.
            String type = _adunit_config.get( new String[] { "ads" }).get( new String[] { name }).get( new String[] { "type" }).getStringValue();
            int itype;
            if (type.equalsIgnoreCase("interstitial")) {
                itype = CB_Type_Interstitial;
            }
            else if (type.equalsIgnoreCase("rewarded_video")) {
                itype = CB_Type_RewardedVideo;
            }
            else {
                itype = -1;
            }
            if (itype != -1) {
                AldeliaLog.d(TAG, "Requesting cache control for location: " + name);
                cache(name, itype);
            } else {
                AldeliaLog.d(TAG, "Requesting cache control for unknown type: " + itype);
            }
        }
        catch (Exception x) {
            AldeliaLog.d(TAG, "Error setting cache " + name);
        }
    }

    public void cacheControl(JSON cacheOpts) {
        if (!_initialized) {
            return;
        }
        // Each key names an ad to cache, except "__ADS__". That key's value switches SDK
        // auto-caching on only when its string form equals "true" ignoring case, and turns it off
        // for any other value.
        for (Map.Entry<String, JSON> entry : cacheOpts.getObjectElements().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue().getStringValue();
            if (key.equals("__ADS__")) {
                AldeliaLog.d(TAG, "Requesting cache control autoCacheAds");
                // Calls the SDK on the caller's thread. When reached from configure, that thread
                // is the main thread.
                Chartboost.setAutoCacheAds(value.equalsIgnoreCase("true"));
            }
            else {
                // Goes through the name-based overload, so entries whose configured type is not
                // interstitial or rewarded_video are logged and skipped.
                cache(key);
            }
        }
    }

    @Override
    public String identify() { return "Unit 1.0.0"; }

    /**
     * Returns TAG, "Chartboost", which also serves as the log tag throughout.
     */
    @Override
    public String getId() { return TAG; }
}
