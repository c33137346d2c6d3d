/*
 * Wraps the Appodeal SDK as an ad unit: configure reads the app key, swaps in a listener that
 * reports events back through this unit, and init registers that listener for every ad kind before
 * initializing the SDK. Show, cache, hide and readiness calls turn plugin style or type codes into
 * Appodeal flags through two lookup helpers, while play and available start from zone names such
 * as BANNER via getStyleForZone. The user profile setters turn plugin integers into UserSettings
 * enums. Each call that casts mContext to Activity throws ClassCastException unless the
 * constructing context was an Activity.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.UserSettings;

public class PluginAppodeal extends AbstractAdUnit implements PluginListener {
    private static final String TAG = "PluginAppodeal";
    /**
     * Receives every Appodeal callback once init registers it; it starts as the native-forwarding
     * listener, and configure replaces it before calling init, so the replacement is the one
     * registered.
     */
    private PluginAppodealDelegate mListener;
    /**
     * Kept as given and cast to Activity by nearly every SDK call below.
     */
    private Context mContext;

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Returning false reports the back press, and the activity result below, as not handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public PluginAppodeal(Context ctx) {
        super(ctx);

        mContext = ctx;
        // Default listener; an init call made without configure registers this one.
        mListener = new PluginAppodealListener();
    }

    public void init(String appKey) {
        // A null key logs and returns before any callback is set or Appodeal.initialize is called.
        if (null == appKey) {
            AldeliaLog.d(TAG, "app key is null");
            return;
        }

        // Whichever listener is current at this point receives all five kinds of events, so a
        // later change to mListener has no effect without calling init again.
        Appodeal.setBannerCallbacks(mListener);
        Appodeal.setInterstitialCallbacks(mListener);
        Appodeal.setSkippableVideoCallbacks(mListener);
        Appodeal.setNonSkippableVideoCallbacks(mListener);
        Appodeal.setRewardedVideoCallbacks(mListener);
        // The ad-type flag 133 is passed as given.
        Appodeal.initialize((Activity)mContext, appKey, 133);
    }

    @Override
    public void configure(JSON config) {
        super.configure(config);
        String app_key = config.get(new String[]{"app_key"}).getStringValue();
        // Replaced before init so SDK events go through notifyPlayAdResult on this unit instead of
        // to the native methods of PluginAppodealListener.
        mListener = new PluginAppodealAdUnitListener(this);
        init(app_key);
    }

    public String getVersion() {
        String v = Appodeal.getVersion();
        // A null version becomes an empty string, so callers never receive null.
        if (null == v)  {
            return "";
        }
        return v;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        Appodeal.setTesting(debugEnabled);
    }

    public boolean showAd(int style) {
        // The style goes through getValueByShowType; for example, style 4 shows with 16, and an
        // unlisted style falls back to 1.
        return Appodeal.show((Activity)mContext, getValueByShowType(style));
    }

    public void cacheAd(int type) {
        // getValueByType matches exact codes only, so a combined code other than 31 caches with 1.
        Appodeal.cache((Activity)mContext, getValueByType(type));
    }

    public void hideBanner() {
        // The flag 4 is passed directly rather than through getValueByType, where type 4 also
        // yields 4.
        Appodeal.hide((Activity) mContext, 4);
    }

    public boolean isReadyForShowWithStyle(int showStyle) {
        // Uses the same mapping as showAd, so isReadyForShowWithStyle(s) checks the flag that
        // showAd(s) would show.
        return Appodeal.isLoaded(getValueByShowType(showStyle));
    }

    public void disableNetworkForAdType(int adType, String networkName) {
        // The only SDK call here that takes the raw Context rather than an Activity cast.
        Appodeal.disableNetwork(mContext, networkName, getValueByType(adType));
    }

    public void disableLocationPermissionCheck() {
        Appodeal.disableLocationPermissionCheck();
    }

    public void setAutocache(boolean autocache, int types) {
        // The argument order is swapped to match Appodeal.setAutoCache, and types is mapped by
        // exact match as in cacheAd.
        Appodeal.setAutoCache(getValueByType(types), autocache);
    }

    public void setUserVkId(String vkId) {
        // User settings are fetched again on every setter, and each setter changes one field.
        Appodeal.getUserSettings((Activity)mContext).setVkId(vkId);
    }

    public void setUserFacebookId(String facebookId) {
        Appodeal.getUserSettings((Activity)mContext).setFacebookId(facebookId);
        Appodeal.disableLocationPermissionCheck();
    }

    public void setUserEmail(String email) {
        Appodeal.getUserSettings((Activity)mContext).setEmail(email);
    }

    public void setUserBirthday(String birthday) {
        Appodeal.getUserSettings((Activity)mContext).setBirthday(birthday);
    }

    public void setUserAge(int age) {
        Appodeal.getUserSettings((Activity)mContext).setAge(age);
    }

    public void setUserGender(int gender) {
        // Codes outside 0 to 2 are logged and stored as OTHER by getGender.
        Appodeal.getUserSettings((Activity)mContext).setGender(getGender(gender));
    }

    public void setUserOccupation(int occupation) {
        // Codes outside 0 to 3 are logged and stored as OTHER by getOccupation.
        Appodeal.getUserSettings((Activity)mContext).setOccupation(getOccupation(occupation));
    }

    public void setUserRelationship(int relationship) {
        // Codes outside 0 to 5 are logged and stored as OTHER by getRelation.
        Appodeal.getUserSettings((Activity)mContext).setRelation(getRelation(relationship));
    }

    public void setUserSmokingAttitude(int smokingAttitude) {
        // Codes outside 1 to 3 are logged and stored as NEGATIVE by getSomking.
        Appodeal.getUserSettings((Activity)mContext).setSmoking(getSomking(smokingAttitude));
    }

    public void setUserAlcoholAttitude(int alcoholAttitude) {
        Appodeal.getUserSettings((Activity)mContext).setAlcohol(getAlcohol(alcoholAttitude));
    }

    public void setUserInterests(String interests) {
        Appodeal.getUserSettings((Activity)mContext).setInterests(interests);
    }

    // maps a plugin show style to Appodeal ad type flags
    private int getValueByShowType(int style) {
        // Starts at 1, so style 1 and every unlisted style share the default; 2 and 7 both give
        // 128, 3 gives 133, 4 gives 16, 5 gives 32 and 6 gives 8.
        int s = 1;
        if (2 == style) {
            s = 128;
        } else if (3 == style) {
            s = 133;
        } else if (4 == style) {
            s = 16;
        } else if (5 == style) {
            s = 32;
        } else if (6 == style) {
            s = 8;
        } else if (7 == style) {
            s = 128;
        }
        return s;
    }

    // maps a plugin ad type to Appodeal ad type flags
    private int getValueByType(int type) {
        // This is an exact-match lookup, not a bit test: 2 and 16 give 128, 8 and 31 give 133, 4
        // stays 4, and any other value such as 0, 1 or 6 gives 1.
        int s = 1;
        if (2 == type) {
            s = 128;
        } else if (4 == type) {
            s = 4;
        } else if (8 == type) {
            s = 133;
        } else if (16 == type) {
            s = 128;
        } else if (31 == type) {
            s = 133;
        }
        return s;
    }

    private UserSettings.Alcohol getAlcohol(int alcohol) {
        UserSettings.Alcohol r;
        // Codes 1 to 3 map to NEGATIVE, NEUTRAL and POSITIVE; any other value, including 0, is
        // logged and falls back to NEGATIVE.
        switch(alcohol) {
            case 1: r = UserSettings.Alcohol.NEGATIVE; break;
            case 2: r = UserSettings.Alcohol.NEUTRAL; break;
            case 3: r = UserSettings.Alcohol.POSITIVE; break;
            default:
            {
                r = UserSettings.Alcohol.NEGATIVE;
                AldeliaLog.d(TAG, "invalid alcohol value:" + alcohol);
                break;
            }
        }
        return r;
    }

    private UserSettings.Gender getGender(int gender) {
        UserSettings.Gender r;
        // The code 0 and any unknown value both give OTHER; only an unknown value is logged.
        switch(gender) {
            case 0: r = UserSettings.Gender.OTHER; break;
            case 1: r = UserSettings.Gender.MALE; break;
            case 2: r = UserSettings.Gender.FEMALE; break;
            default: r = UserSettings.Gender.OTHER; AldeliaLog.d(TAG, "invalid gender value:" + gender); break;
        }
        return r;
    }

    private UserSettings.Occupation getOccupation(int occupation) {
        UserSettings.Occupation r;
        switch(occupation) {
            case 0: r = UserSettings.Occupation.OTHER; break;
            case 1: r = UserSettings.Occupation.WORK; break;
            case 2: r = UserSettings.Occupation.SCHOOL; break;
            case 3: r = UserSettings.Occupation.UNIVERSITY; break;
            default: r = UserSettings.Occupation.OTHER; AldeliaLog.d(TAG, "invalid occupation value:" + occupation); break;
        }

        return r;
    }

    private UserSettings.Relation getRelation(int relation) {
        UserSettings.Relation r;
        // Codes 1 to 5 map in order from SINGLE to SEARCHING; 0 and unknown values give OTHER, and
        // unknown values are also logged.
        switch(relation) {
            case 0: r = UserSettings.Relation.OTHER; break;
            case 1: r = UserSettings.Relation.SINGLE; break;
            case 2: r = UserSettings.Relation.DATING; break;
            case 3: r = UserSettings.Relation.ENGAGED; break;
            case 4: r = UserSettings.Relation.MARRIED; break;
            case 5: r = UserSettings.Relation.SEARCHING; break;
            default: r = UserSettings.Relation.OTHER;AldeliaLog.d(TAG, "invalid relation value:" + relation); break;
        }
        return r;
    }

    private UserSettings.Smoking getSomking(int somking) {
        UserSettings.Smoking r;
        // Same scheme as getAlcohol; the default case is last, so it needs no break.
        switch(somking) {
            case 1: r = UserSettings.Smoking.NEGATIVE; break;
            case 2: r = UserSettings.Smoking.NEUTRAL; break;
            case 3: r = UserSettings.Smoking.POSITIVE; break;
            default: {
                r = UserSettings.Smoking.NEGATIVE;
                AldeliaLog.d(TAG, "invalid somking value:" + somking);
            }
        }
        return r;
    }

    /**
     * Returns true for any non-null zone, whatever the show returns. A null zone shows nothing and
     * returns false.
     */
    public boolean play(String zone_location_place, JSON jsonObject) {
        if(null != zone_location_place) {
            // The zone style goes to Appodeal.show as it is, without getValueByShowType, unlike
            // showAd.
            Appodeal.show((Activity)mContext, getStyleForZone(zone_location_place, jsonObject));
            return true;
        }
        return false;
    }

    public int getStyleForZone(String zone_location_place, JSON jsonObject) {
        // The zone must be non-null, since equalsIgnoreCase is called on it; names match
        // case-insensitively, and an unknown name logs and keeps 1.
        int style = 1;
        if(zone_location_place.equalsIgnoreCase("INTERSTITIAL")) {
            style = 1;
        } else if(zone_location_place.equalsIgnoreCase("BANNER")) {
            style = 4;
            // The location is read only for BANNER with a config; for example, BANNER_LOCATION
            // "Top" gives 16, while an unlisted value such as "left" keeps 4.
            if(null != jsonObject) {
                String position = jsonObject.get(new String[]{"BANNER_LOCATION"}).getStringValue();
                if(!position.isEmpty()) {
                    if(position.equalsIgnoreCase("top")) {
                        style = 16;
                    } else if(position.equalsIgnoreCase("bottom")) {
                        style = 8;
                    } else if(position.equalsIgnoreCase("center")) {
                        style = 32;
                    } else if(position.equalsIgnoreCase("view")) {
                        style = 64;
                    }
                }
            }
        } else if(zone_location_place.equalsIgnoreCase("REWARDED")) {
            // REWARDED and VIDEO both give 128, so readiness and showing cannot tell them apart.
            style = 128;
        } else if(zone_location_place.equalsIgnoreCase("VIDEO")) {
            style = 128;
        } else {
            AldeliaLog.i(TAG, "Unknown ad type, default to INTERSTITIAL");
        }
        return style;
    }

    public boolean available(String zone) {
        // A null config means a banner is always checked with 4, whatever position it was shown
        // at, and a null zone throws NullPointerException.
        return Appodeal.isLoaded(getStyleForZone(zone, null));
    }


    @Override
    public void play() {
        // Any exception, including a ClassCastException from the context, is logged and swallowed,
        // so the caller gets no signal of failure.
        try {
            play("INTERSTITIAL", null);
        } catch (Exception x) {
            AldeliaLog.d(TAG, "Error with Appodeal default playAd: " + x.getLocalizedMessage());
        }
    }

    public void cacheControl(JSON jsonObject) {
    }

    @Override
    public String getId() {
        return "Appodeal";
    }

    @Override
    public String identify() {
        return "AdUnit 1.0";
    }

}
