/*
 * Connects a generic ad-unit interface to the InMobi SDK, managing one optional banner and any
 * number of named interstitials. configure creates the callback listener and calls nativeInit,
 * which parses the JSON config into AdInfo records (a banner record and a name-keyed interstitial
 * map), starts the SDK and posts banner creation. Interstitial SDK objects are built lazily by
 * getInterstitial and cached by unit name, so later load, show and readiness calls reuse them.
 * play, available and hide decide between banner and interstitial with typeForLocation, which
 * reads the config kept by configure. Most setters post a single InMobiSdk or banner call to the
 * main thread through AldeLia.runOnMainThread, mapping plain ints to SDK enums first.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiBanner.AnimationType;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.InMobiSdk.AgeGroup;
import com.inmobi.sdk.InMobiSdk.Education;
import com.inmobi.sdk.InMobiSdk.Ethnicity;
import com.inmobi.sdk.InMobiSdk.Gender;
import com.inmobi.sdk.InMobiSdk.HouseHoldIncome;
import com.inmobi.sdk.InMobiSdk.ImIdType;
import com.inmobi.sdk.InMobiSdk.LogLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad unit that drives the InMobi SDK: one optional banner and any number of named interstitials.
 * Nearly every SDK call is posted to the main thread through AldeLia.runOnMainThread.
 */
public class PluginInMobi extends AbstractAdUnit implements PluginListener
{
    // /////////////////////////////////////
    // template for any plugin
    private static final String TAG = "InMobi";
    /**
     * Used both as a plain Context and, when a banner ID is configured, cast to Activity in the
     * banner runnable, so banner setup needs an Activity here; a failed cast is caught and logged
     * there.
     */
    private Context mContext;
    /**
     * One listener is shared by the banner and every interstitial; configure sets it before
     * nativeInit so the fallback in nativeInit is not used on that path.
     */
    private AldeLiaInMobiListener mListener;
    /**
     * Filled only by the flat config layout, where it is stored in the info map under the unit
     * name "INTERSTITIAL".
     */
    private AdInfo mInterstitialAd;
    
    /**
     * Returns false for every request; this unit keeps no state tied to activity results.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
    
    /**
     * The body is empty, so the debug messages built by getAdInfo and getInterstitial are not
     * written anywhere.
     */
    private void LogD(String msg) {
    }

    /**
    * Constructor of the plugin.
    *
    * @param ctx the current Context of the application, used to get access to application resources.
    */
    public PluginInMobi(Context ctx) {
        // Both records start with empty strings, so nativeInit can call length() on their IDs
        // without null checks.
        super(ctx);
        mContext = ctx;

        // update banner ad info here
        mBannerAd = new AdInfo();
        mInterstitialAd = new AdInfo();
    }

    @Override
    public void configure(JSON config) {
        // Order matters: the listener must exist before nativeInit builds the banner, and
        // _adunit_config is stored only after nativeInit, so typeForLocation returns an empty
        // string until then.
        super.configure(config);

        mListener = new PluginInMobiAdUnitListener(this);
        nativeInit(config, getExtras());
        _adunit_config = config;
        // An empty unit name makes getAdInfo pick whichever interstitial the map yields first;
        // with no interstitials, or after nativeInit bailed out early, nothing is loaded.
        loadInterstitial(""); // make sure we're ready
    }

    /**
     * Extras JSON kept from nativeInit so interstitials created later by getInterstitial receive
     * the same extras.
     */
    private String mExtras;
    /**
     * Returns false for a null config, an empty account ID, or no banner ID together with no
     * interstitial. Otherwise it posts SDK init and banner creation and returns true before either
     * has run, so true does not mean an ad loaded.
     */
    public boolean nativeInit(JSON config, String extras) {
        final String keyAccountId = "account_id";
        final String keyBannerPlacementId = "banner_placement_id";
        final String keyInterstitialPlacementId = "interstitial_placement_id";
        final String keyBannerW = "banner_w";
        final String keyBannerH = "banner_h";

        if(null == config)
        {
            AldeliaLog.e(TAG, "config json is null");
            return false;
        }

        mAccountID = config.get(keyAccountId).getStringValue();
        // An empty account ID stops here, before the interstitial map is created and before any
        // SDK call.
        if(0 == mAccountID.length())
        {
            AldeliaLog.e(TAG, "account missing");
            return false;
        }

        mExtras = extras;

        // A fresh map on each call, so units from an earlier configuration are dropped from the
        // info map.
        mIntersitialInfoMap = new HashMap<String,AdInfo>();
        // A "version" key selects the per-unit "ads" object. Without it the flat keys are read and
        // a non-empty interstitial ID is stored under the unit name "INTERSTITIAL".
        if(!config.get("version").isNull())
        {
            // ads
            Map<String,JSON> ads = config.get("ads").getObjectElements();
            // Each key under "ads" becomes a unit name. For example
            // {"top":{"type":"banner","id":"123","alignment":"top"},"end":{"type":"interstitial","id":"456"}}
            // sets mBannerAd.name to "top" and maps "end" to its own AdInfo. The type match
            // ignores case, and if several banner entries exist, the last one visited wins.
            for(Map.Entry<String,JSON> i : ads.entrySet()) {
                String key = i.getKey();
                JSON value = i.getValue();
                if("banner".equalsIgnoreCase( value.get("type").getStringValue())) {
                    mBannerAd.name = key;
                    mBannerAd.type = value.get("type").getStringValue();
                    mBannerAd.ID = value.get("id").getStringValue();
                    mBannerAd.alignment = value.get("alignment").getStringValue();
                    mBannerAd.width = value.get("width").getIntValue();
                    mBannerAd.height = value.get("height").getIntValue();
                } else if("interstitial".equalsIgnoreCase( value.get("type").getStringValue())) {
                    AdInfo interAd = new AdInfo();
                    interAd.name = key;
                    interAd.type = value.get("type").getStringValue();
                    interAd.ID = value.get("id").getStringValue();
                    interAd.alignment = value.get("alignment").getStringValue();
                    interAd.width = value.get("width").getIntValue();
                    interAd.height = value.get("height").getIntValue();
                    mIntersitialInfoMap.put(interAd.name, interAd);
                } else {
                    // Entries whose type is neither banner nor interstitial are logged and
                    // skipped.
                    AldeliaLog.e(TAG, "invalid ad type");
                }

            }
        }
        else{
            // The flat layout has no alignment key, so mBannerAd.alignment stays empty and
            // addToRootView falls back to top-centre placement. An empty interstitial ID leaves
            // the map empty.
            mBannerAd.ID = config.get(keyBannerPlacementId).getStringValue();
            mInterstitialAd.ID = config.get(keyInterstitialPlacementId).getStringValue();
            mInterstitialAd.name = "INTERSTITIAL";
            if(0 < mInterstitialAd.ID.length()) mIntersitialInfoMap.put(mInterstitialAd.name, mInterstitialAd);
            mBannerAd.width = config.get(keyBannerW).getIntValue();
            mBannerAd.height = config.get(keyBannerH).getIntValue();
        }

        // Becomes true as soon as the map has at least one entry.
        boolean interstitialExist = false;
        for (String key : mIntersitialInfoMap.keySet()) {
            interstitialExist = true;
        }

        // At least one ad must be configured; a banner ID alone or one interstitial alone is
        // enough.
        if(0 == mBannerAd.ID.length() && !interstitialExist)
        {
            AldeliaLog.e(TAG, "both banner placement id and interstitial placement id are none, at least provide one");
            return false;
        }

        // init InMobi
        init(mAccountID);

        // Only reached with a null listener when nativeInit is called without configure.
        if(null == mListener) mListener = new PluginInMobiListener();

        // init and load banner
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no banner ID, no banner is created and mBanner stays null, which makes
                    // every banner method return early.
                    if (null == mBannerAd.ID || 0 == mBannerAd.ID.length()) return;
                    // A non-numeric ID throws NumberFormatException here; it is caught below and
                    // logged, and mBanner is left unassigned.
                    mBanner = new InMobiBanner(mContext, Long.parseLong(mBannerAd.ID));
                    mBanner.setListener(mListener);


                    // The banner view is attached to the activity before extras are set and load
                    // is requested.
                    addToRootView((Activity)mContext, mBanner);

                    // Extras are parsed by string2Map; unparsable JSON yields a null map that is
                    // passed on as is.
                    setBannerExtras(extras);
                    mBanner.load();
                }catch(Exception e) {
                    AldeliaLog.e(TAG, e.toString());
                }
            }
        });
        // Reached only after all validation passes.
        return true;
    }

    // ---- interstitial management START
    private String mAccountID;
    /**
     * Cache of SDK interstitial objects keyed by unit name, created lazily by getInterstitial.
     */
    private Map<String,InMobiInterstitial> mInterstitialMap;
    /**
     * Configured interstitial records keyed by unit name; null until nativeInit gets past the
     * account check.
     */
    private Map<String,AdInfo> mIntersitialInfoMap;

    /**
     * Returns null before the map exists. A null or empty name returns the first entry in the
     * map's iteration order, or null when the map is empty. Any other name is an exact,
     * case-sensitive lookup.
     */
    private AdInfo getAdInfo(final String iname) {
        LogD("getAdInfo:" + iname);
        if(null == mIntersitialInfoMap) return null;
        if(null == iname || 0 == iname.length()) {
            // get any one
            for (String key : mIntersitialInfoMap.keySet()) {
                return mIntersitialInfoMap.get(key);
            }
        } else {
            return mIntersitialInfoMap.get(iname);
        }
        return null;
    }

    /**
     * Creates at most one SDK object per unit name. The object is put in the cache before
     * setInterstitialExtras runs, so that call's own getInterstitial lookup finds it instead of
     * creating another one. A non-numeric ID throws NumberFormatException to the caller.
     */
    private InMobiInterstitial getInterstitial(AdInfo adInfo) {
        if(null == mInterstitialMap) mInterstitialMap = new HashMap<String,InMobiInterstitial>();
        InMobiInterstitial ret = mInterstitialMap.get(adInfo.name);
        if(null == ret) {
            LogD("not found:" + adInfo.name + " " + adInfo.ID);
            ret = new InMobiInterstitial(mContext, Long.parseLong(adInfo.ID), mListener);
            mInterstitialMap.put(adInfo.name, ret);
            setInterstitialExtras(mExtras, adInfo.name);
        }
        else{
            LogD("found:" + adInfo.name);
        }
        return ret;
    }

    /**
     * Resolves a unit name through getAdInfo, so an empty name means any configured interstitial,
     * then gets or creates its SDK object.
     */
    private InMobiInterstitial getInterstitial(final String iname) {
        AdInfo adInfo = getAdInfo(iname);
        if(null == adInfo) return null;
        return getInterstitial(adInfo);
    }

    // ---- interstitial management END
    // ---- banner management START
    private InMobiBanner mBanner;
    
    /**
     * String fields default to empty so length checks and equalsIgnoreCase calls need no null
     * guard. A width or height below 1 counts as unset and is replaced in addToRootView.
     */
    private class AdInfo {
        String name = ""; // internal name
        String type = ""; // banner or interstitial
        String ID = "";
        String alignment = "";
        int width;
        int height;
    }
    
    /**
     * The single banner record. Its name is set only by the versioned config layout.
     */
    private AdInfo mBannerAd;

    /**
     * Adds a full-size RelativeLayout over the activity content and places the banner in it with
     * layout rules. Sizes are pixels: width 0 and height 0 on a 1080-pixel-wide display give a
     * 1080 by 50 banner. The alignment match ignores case, so "BOTTOM_RIGHT" pins the banner
     * bottom and right, and an empty or unknown value gives top centre.
     */
    private void addToRootView(Activity root, View ad) {
        int w = mBannerAd.width;
        int h = mBannerAd.height;
        if(w < 1) w = root.getWindowManager().getDefaultDisplay().getWidth();
        if(h < 1) h = 50; // default banner height
        
        RelativeLayout layout = new RelativeLayout(root);
        RelativeLayout.LayoutParams layoutParamsFrame = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The overlay fills the parent, so the alignment rules position the banner against the
        // whole content area.
        root.addContentView(layout, layoutParamsFrame);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w,h);
        
      
        if("top".equalsIgnoreCase(mBannerAd.alignment)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if("bottom".equalsIgnoreCase(mBannerAd.alignment)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if("right".equalsIgnoreCase(mBannerAd.alignment)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if("left".equalsIgnoreCase(mBannerAd.alignment)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if("center".equalsIgnoreCase(mBannerAd.alignment)) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if("top_left".equalsIgnoreCase(mBannerAd.alignment) || "left_top".equalsIgnoreCase(mBannerAd.alignment)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if("top_right".equalsIgnoreCase(mBannerAd.alignment) || "right_top".equalsIgnoreCase(mBannerAd.alignment)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if("bottom_left".equalsIgnoreCase(mBannerAd.alignment) || "left_bottom".equalsIgnoreCase(mBannerAd.alignment)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if("bottom_right".equalsIgnoreCase(mBannerAd.alignment) || "right_bottom".equalsIgnoreCase(mBannerAd.alignment)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        layout.addView(ad, layoutParams);
        // The overlay container is made non-focusable.
        layout.setFocusable(false);
    }

    // ---- banner management END
    public void addIdType(final int t, final String v) {
        // The type is mapped by int2Idtype: 0 is SESSION, any other value is LOGIN.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InMobiSdk.addIdType(int2Idtype(t), v);
            }
        });
    }

    public String getVersion()
    {
        // Called directly on the caller's thread rather than posted.
        return InMobiSdk.getVersion();
    }

    public void init(final String accountId) {
        // nativeInit calls this before posting the banner runnable, so the SDK init is handed to
        // runOnMainThread first.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InMobiSdk.init(mContext, accountId);
            }
        });
    }

    public void removeIdType(final int t) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InMobiSdk.removeIdType(int2Idtype(t));
            }
        });
    }

    public void setAge(final int age) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InMobiSdk.setAge(age);
            }
        });
    }

    public void setAgeGroup(final int age) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 1 to 5 map to the bands up to 35-54; 0, negatives and anything above 5 map to
                // ABOVE_55.
                InMobiSdk.setAgeGroup(int2AgeGroup(age));
            }
        });
    }

    public void setAreaCode(final String areaCode) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InMobiSdk.setAreaCode(areaCode);
            }
        });
    }

    // ------------------------------------
    public void setEducation(final int edu) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 1 is high school or less, 2 is college or graduate, any other value is
                // post-graduate or above.
                InMobiSdk.setEducation(int2Edu(edu));
            }
        });
    }

    public void setEthnicity(final int eth) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 1 to 4 map to named groups; every other value maps to OTHER.
                InMobiSdk.setEthnicity(int2Eth(eth));
            }
        });
    }

    public void setGender(final int gender) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only 1 maps to MALE; every other value, including 0, maps to FEMALE.
                InMobiSdk.setGender(int2Gender(gender));
            }
        });
    }

    public void setHouseHoldIncome(final int income) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 1 to 9 step through the income bands, so 6 gives 25K to 50K; any other value
                // maps to ABOVE_USD_150K.
                InMobiSdk.setHouseHoldIncome(int2House(income));
            }
        });
    }

    public void setIncome(final int income) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InMobiSdk.setIncome(income);
            }
        });
    }

    public void setInterests(final String interests) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InMobiSdk.setInterests(interests);
            }
        });
    }

    public void setLanguage(final String language) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InMobiSdk.setLanguage(language);
            }
        });
    }

    public void setLocation(final double latitude, final double longitude) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A Location tagged with the GPS provider name carries only the latitude and
                // longitude; no accuracy or time is set.
                Location loc = new Location(LocationManager.GPS_PROVIDER);
                loc.setLatitude(latitude);
                loc.setLongitude(longitude);
                InMobiSdk.setLocation(loc);
            }
        });
    }

    public void setLocationWithCityStateCountry(final String city,
                                                final String state, final String country) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InMobiSdk.setLocationWithCityStateCountry(city, state, country);
            }
        });
    }

    public void setLogLevel(final int l) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 0 is NONE, 1 is ERROR, any other value is DEBUG.
                InMobiSdk.setLogLevel(int2LogLevel(l));
            }
        });
    }

    public void setNationality(final String nationality) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InMobiSdk.setNationality(nationality);
            }
        });
    }

    public void setPostalCode(final String postalCode) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InMobiSdk.setPostalCode(postalCode);
            }
        });
    }

    public void setYearOfBirth(final int yearOfBirth) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InMobiSdk.setYearOfBirth(yearOfBirth);
            }
        });
    }
    
    // ------------------------------------
    // for banner ad
    public void disableHardwareAccelerationForBanner() {
        // Each banner method returns silently while mBanner is null: no banner ID was configured,
        // banner creation failed, or the creating runnable has not run yet.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	if(null == mBanner) return;
                mBanner.disableHardwareAcceleration();
            }
        });
    }

    /**
     * Makes the banner visible again after hideBanner and requests a new load; play uses this for
     * banner zones.
     */
    public void loadBanner() {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	if(null == mBanner) return;
            	try{
                    mBanner.setVisibility(View.VISIBLE);
                    mBanner.load();
            	}catch(Exception e)
            	{
                    AldeliaLog.e(TAG, e.toString());            	    
            	}
            }
        });
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Returns whether or not a banner exists; focus changes have no effect.
        if(null == mBanner) return;
    }

    public void setBannerAnimationType(final int t) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	if(null == mBanner) return;
                // The int goes through int2Animation: 0 off, 1 alpha, 2 horizontal-axis rotation,
                // anything else vertical-axis rotation.
                mBanner.setAnimationType(int2Animation(t));
            }
        });
    }

    public void setEnableAutoRefresh(final boolean b) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	if(null == mBanner) return;
                mBanner.setEnableAutoRefresh(b);
            }
        });
    }

    public void setBannerExtras(final String json) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	if(null == mBanner) return;
                // An unparsable JSON string makes string2Map return null, and that null goes
                // straight to setExtras.
                Map<String, String> map = string2Map(json);
                mBanner.setExtras(map);
            }
        });
    }

    public void setBannerKeywords(final String keywords) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	if(null == mBanner) return;
                mBanner.setKeywords(keywords);
            }
        });
    }

    public void setBannerRefreshInterval(final int seconds) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	if(null == mBanner) return;
                // The value is handed to the SDK unchanged.
                mBanner.setRefreshInterval(seconds);
            }
        });
    }

    public void hideBanner() {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	if(null == mBanner) return;
                // GONE hides the banner and removes it from layout; loadBanner is what makes it
                // visible again.
                mBanner.setVisibility(View.GONE);
            }
        });
    }
    
    // ---- for interstitial ad
    public void disableHardwareAccelerationForInterstitial(final String unitName) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	// Each interstitial method goes through getInterstitial, so the first call for a
            	// configured name creates and caches the SDK object, even when the call only
            	// changes a setting.
            	InMobiInterstitial interstitial = getInterstitial(unitName);
            	if(null == interstitial) return;
            	interstitial.disableHardwareAcceleration();
            }
        });
    }

    public boolean isInterstitialReady(final String unitName) {
    	// Runs on the caller's thread, not posted, so a first call here may create the SDK object
    	// on that thread.
    	InMobiInterstitial interstitial = getInterstitial(unitName);
    	if(null == interstitial) return false;
        return interstitial.isReady();
    }

    public void loadInterstitial(final String unitName) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	try{
                    // The catch also covers NumberFormatException from a non-numeric interstitial
                    // ID raised while creating the object.
                    InMobiInterstitial interstitial = getInterstitial(unitName);
                    if(null == interstitial) return;
                    interstitial.load();
            	}
            	catch(Exception e)
            	{
                    AldeliaLog.e(TAG, e.toString());            	    
            	}
            }
        });
    }

    public void setInterstitialExtras(final String json, final String unitName) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	// getInterstitial also calls this on creation with the stored extras, which fills
            	// a newly created interstitial's extras.
            	InMobiInterstitial interstitial = getInterstitial(unitName);
            	if(null == interstitial) return;
                Map<String, String> map = string2Map(json);
                interstitial.setExtras(map);
            }
        });
    }

    public void setInterstitialKeywords(final String keywords, final String unitName) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	InMobiInterstitial interstitial = getInterstitial(unitName);
            	if(null == interstitial) return;
                interstitial.setKeywords(keywords);
            }
        });
    }

    public void showInterstitial(final String unitName) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	InMobiInterstitial interstitial = getInterstitial(unitName);
            	if(null == interstitial) return;
                // No readiness check here; play checks isReady before calling this.
                interstitial.show();
            }
        });
    }

    public void showInterstitial(final int enterAnimationResourcedId, 
                                 final int exitAnimationResourceId,
                                 final String unitName) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	InMobiInterstitial interstitial = getInterstitial(unitName);
            	if(null == interstitial) return;
                // Same as the one-argument form, but passes the enter and exit animation resource
                // IDs to the SDK show call.
                interstitial.show(enterAnimationResourcedId, exitAnimationResourceId);
            }
        });
    }

    /**
     * Each top-level value becomes its toString form, so {"a":1,"b":{"c":2}} gives "a" to "1" and
     * "b" to the text {"c":2}. Invalid JSON returns null rather than an empty map.
     */
    private Map<String, String> string2Map(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            Iterator<String> iter = jsonObject.keys();
            Map<String, String> map = new HashMap<String, String>();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = jsonObject.get(key).toString();
                map.put(key, value);
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    private ImIdType int2Idtype(int t) {
        // 0 is SESSION; 1 and every other value are LOGIN.
        switch (t) {
            case 0:
                return ImIdType.SESSION;
            case 1:
                return ImIdType.LOGIN;
            default:
                return ImIdType.LOGIN;
        }
    }

    private AgeGroup int2AgeGroup(int t) {
        // Values 1 to 5 are explicit; everything else, including 0, falls to the oldest group.
        switch (t) {
            case 1:
                return AgeGroup.BELOW_18;
            case 2:
                return AgeGroup.BETWEEN_18_AND_20;
            case 3:
                return AgeGroup.BETWEEN_21_AND_24;
            case 4:
                return AgeGroup.BETWEEN_25_AND_34;
            case 5:
                return AgeGroup.BETWEEN_35_AND_54;
            default:
                return AgeGroup.ABOVE_55;
        }
    }

    private Education int2Edu(int t) {
        switch (t) {
            case 1:
                return Education.HIGH_SCHOOL_OR_LESS;
            case 2:
                return Education.COLLEGE_OR_GRADUATE;
            default:
                return Education.POST_GRADUATE_OR_ABOVE;
        }
    }

    private Ethnicity int2Eth(int t) {
        switch (t) {
            case 1:
                return Ethnicity.HISPANIC;
            case 2:
                return Ethnicity.CAUCASIAN;
            case 3:
                return Ethnicity.ASIAN;
            case 4:
                return Ethnicity.AFRICAN_AMERICAN;
            default:
                return Ethnicity.OTHER;
        }
    }

    /**
     * Any value other than 1 yields FEMALE.
     */
    private Gender int2Gender(int t) {
        switch (t) {
            case 1:
                return Gender.MALE;
            default:
                return Gender.FEMALE;
        }
    }

    private HouseHoldIncome int2House(int t) {
        switch (t) {
            case 1:
                return HouseHoldIncome.BELOW_USD_5K;
            case 2:
                return HouseHoldIncome.BETWEEN_USD_5K_AND_10K;
            case 3:
                return HouseHoldIncome.BETWEEN_USD_10K_AND_15K;
            case 4:
                return HouseHoldIncome.BETWEEN_USD_15K_AND_20K;
            case 5:
                return HouseHoldIncome.BETWEEN_USD_20K_AND_25K;
            case 6:
                return HouseHoldIncome.BETWEEN_USD_25K_AND_50K;
            case 7:
                return HouseHoldIncome.BETWEEN_USD_50K_AND_75K;
            case 8:
                return HouseHoldIncome.BETWEEN_USD_75K_AND_100K;
            case 9:
                return HouseHoldIncome.BETWEEN_USD_100K_AND_150K;
            default:
                return HouseHoldIncome.ABOVE_USD_150K;
        }
    }

    private LogLevel int2LogLevel(int t) {
        switch (t) {
            case 0:
                return LogLevel.NONE;
            case 1:
                return LogLevel.ERROR;
            default:
                return LogLevel.DEBUG;
        }
    }

    private AnimationType int2Animation(int t) {
        switch (t) {
            case 0:
                return AnimationType.ANIMATION_OFF;
            case 1:
                return AnimationType.ANIMATION_ALPHA;
            case 2:
                return AnimationType.ROTATE_HORIZONTAL_AXIS;
            default:
                return AnimationType.ROTATE_VERTICAL_AXIS;
        }
    }

    /**
     * Banner zones trigger a reload and return true without waiting for the result. Other zones
     * must name a configured interstitial exactly, or be empty to pick any. The method returns
     * false when none is found or it is not ready, and otherwise posts show and returns true
     * before the ad appears.
     */
    public boolean play(String zone, JSON options)
    {
        try {
            if(isBanner(zone))
            {
                loadBanner();
                return true;
            }
            InMobiInterstitial iad = getInterstitial(zone);
            if(null == iad) return false;
            if(!iad.isReady()) return false;
            showInterstitial(zone);
            return true;
        }
        catch(Exception x) {
            AldeliaLog.e(TAG, "Error showing ad %s%s.", zone, options != null ? " with options" : "");
            return false;
        }
    }


    public void play() {
        // "INTERSTITIAL" is the unit name set by the flat config layout; with the versioned layout
        // it matches only if an ads key has that exact name.
        play("INTERSTITIAL", null);
    }
    public String identify() { return "Unit 1.0"; }
    public String getId() { return "InMobi"; }

    /**
     * Native method whose result is the extras JSON that configure hands to nativeInit.
     */
    public static native String getExtras();

    public boolean available(String zone)
    {
        // A banner zone counts as available whether or not the banner has loaded.
        if(isBanner(zone))
        {
            return true;
        }
        // For an interstitial zone, the answer is the SDK's isReady for that unit, after
        // getInterstitial has created it if needed.
        InMobiInterstitial iad = getInterstitial(zone);
        if(null == iad) return false;
        try{
            return iad.isReady();
        }
        catch(Exception x) {
            AldeliaLog.e(TAG, "Error getting status for interstitial '%s'", zone);
            return false;
        }
    }

    public void hide(String zone)
    {
        // The zone is ignored: this always hides the banner and never affects interstitials.
        hideBanner();
    }

    public boolean isBanner(String zone) {
        String type = typeForLocation(zone);
        // The type comparison ignores case; an empty type from typeForLocation is not a banner.
        return type.equalsIgnoreCase("banner");
    }

    public String typeForLocation(String location) {
        try {
            // Reads ads.<location>.type from the config stored by configure. Any exception during
            // the lookup, including a call before configure stored the config, yields an empty
            // string, so the zone is then handled as an interstitial.
            return _adunit_config.get("ads").get(location).get("type").getStringValue();
        }
        catch(Exception x) {
            return "";
        }
    }
}
