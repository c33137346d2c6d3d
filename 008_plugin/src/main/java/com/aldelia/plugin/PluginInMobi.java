/*
 * Connects the InMobi SDK's banner and interstitial ads to the plugin's ad-unit interface.
 * configure sets the ad listener and passes the configuration to nativeInit. nativeInit fills one
 * AdInfo per ad kind, starts the SDK, and posts a main-thread task that creates the banner (placed
 * in an overlay layout) and the interstitial and starts loading them. Most public setters also
 * post their work through AldeLia.runOnMainThread and quietly do nothing while the ad object they
 * touch is still null. play and available send each location to the banner or interstitial path,
 * using the type stored under that location in the saved config's "ads" object.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public setter needs the matching ad object, which exists only after the task posted by
 * nativeInit has run, so calls made earlier have no effect.
 */
public class PluginInMobi extends AbstractAdUnit implements PluginListener {
    private static final String TAG = "InMobi";

  /**
   * Settings for one configured ad. The strings start empty so the length checks in nativeInit
   * never see null. A width or height of 0 makes addToRootView use the display width or a height
   * of 50.
   */
  private class AdInfo {
    String name;
    String type;
    String ID;
    int width;
    int height;
    String alignment;

    AdInfo() {
      name = "";
      type = "";
      ID = "";
      alignment = "";
    }
  }

    /**
     * Used to build the SDK objects and cast to Activity in addToRootView, so it must be an
     * Activity whenever a banner ID is configured.
     */
    private Context                      mContext;
    /**
     * configure sets this before nativeInit runs, so the PluginInMobiListener fallback in
     * nativeInit is used only when nativeInit is called directly.
     */
    private AldeLiaInMobiListener         mListener;
    private String                       mAccountID;
    /**
     * Both ad objects are created only inside nativeInit's main-thread task, so they stay null
     * when their ID is empty or the ID fails to parse.
     */
    private InMobiInterstitial           mInterstitial;
    private InMobiBanner                 mBanner;
    private AdInfo                       mBannerAd;
    private AdInfo                       mInterstitialAd;

    public PluginInMobi(Context context) {
        super(context);
        this.mContext = context;
        mBannerAd = new AdInfo();
        mInterstitialAd = new AdInfo();
    }

    public void onStart() {
    };
    public void onStop() {
    };
    public void onResume() {
    };
    public void onPause() {
    };
    public void onDestroy() {
    };

    /**
     * The order matters: the listener must exist before nativeInit builds the ads, and
     * _adunit_config is set only afterwards, so typeForLocation returns "" for every location
     * until this point. loadInterstitial only posts a task, and that task does nothing if
     * mInterstitial is still null when it runs.
     */
    @Override
    public void configure (JSON config)
    {
      super.configure(config);

      mListener = new PluginInMobiAdUnitListener(this);

      nativeInit(config, getExtras());

      _adunit_config = config;

      loadInterstitial();
    }

    /**
     * Returns false for a null config, an empty account ID, or when both placement IDs are empty.
     * A true result means only that SDK init and ad creation were posted, not that any ad loaded.
     * extras is a JSON object string that string2Map turns into the ads' extras.
     */
    public boolean nativeInit(JSON config, String extras) {
        String keyAccountId = "account_id";
        String keyBannerPlacementId = "banner_placement_id";
        String keyInterstitialPlacementId = "interstitial_placement_id";
        String keyBannerW = "banner_w";
        String keyBannerH = "banner_h";

        if (null == config) {
            AldeliaLog.e(TAG, "config json is null");
            return false;
        }

        mAccountID = config.get(keyAccountId).getStringValue();
        if (0 == mAccountID.length()) {
            AldeliaLog.e(TAG, "account missing");
            return false;
        }

        // A "version" key selects the keyed "ads" format; without it the flat legacy keys are
        // read. For example, "ads": {"top": {"type": "banner", "id": "123", "alignment": "top",
        // "width": 320, "height": 50}} sets mBannerAd.name to "top" and mBannerAd.ID to "123".
        JSON versionObj = config.get("version");
        if (!versionObj.isNull()) {
          Map<String,JSON> adsMap = config.get("ads").getObjectElements();

          Iterator it = adsMap.entrySet().iterator();

          while(it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();

            String adName = (String)pair.getKey();
            JSON adObj    = (JSON)pair.getValue();

            // The type match ignores case. When several entries share a type, each later entry in
            // iteration order overwrites the fields set by the earlier one.
            if ("banner".equalsIgnoreCase(adObj.get("type").getStringValue())) {
              mBannerAd.name      = adName;
              mBannerAd.type      = adObj.get("type").getStringValue();
              mBannerAd.ID        = adObj.get("id").getStringValue();
              mBannerAd.alignment = adObj.get("alignment").getStringValue();
              mBannerAd.width     = adObj.get("width").getIntValue();
              mBannerAd.height    = adObj.get("height").getIntValue();
            } else if ("interstitial".equalsIgnoreCase(adObj.get("type").getStringValue())) {
              mInterstitialAd.name      = adName;
              mInterstitialAd.type      = adObj.get("type").getStringValue();
              mInterstitialAd.ID        = adObj.get("id").getStringValue();
              mInterstitialAd.alignment = adObj.get("alignment").getStringValue();
              mInterstitialAd.width     = adObj.get("width").getIntValue();
              mInterstitialAd.height    = adObj.get("height").getIntValue();
            } else {
              AldeliaLog.e(TAG, "invalid ad type");
            }
          }
        } else {
          // In the legacy format, name, type and alignment stay empty, so the banner falls back to
          // the top-centred layout in addToRootView.
          mBannerAd.ID = config.get(keyBannerPlacementId).getStringValue();
          mInterstitialAd.ID = config.get(keyInterstitialPlacementId).getStringValue();
          mBannerAd.width = config.get(keyBannerW).getIntValue();
          mBannerAd.height = config.get(keyBannerH).getIntValue();
        }

        // Either ID alone is enough; the ad kind whose ID is empty is simply never created.
        if (0 == mBannerAd.ID.length() && 0 == mInterstitialAd.ID.length()){
            AldeliaLog.e(TAG, "both banner placement id and interstitial placement id are none, at least provide one");
            return false;
        }

        // init posts its own task, and that task is posted before the ad-creation task below.
        init(mAccountID);

        if(mListener == null){
            mListener = new PluginInMobiListener();
        }

        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                  // Every step runs in one try block. A non-numeric banner ID makes Long.parseLong
                  // throw, which is logged here, and the interstitial is then not created either.
                  try
                  {
                    if(null != mBannerAd.ID && 0 != mBannerAd.ID.length()){
                      mBanner = new InMobiBanner(mContext, Long.parseLong(mBannerAd.ID));
                      mBanner.setListener(mListener);
                      // The banner is attached to the view hierarchy before extras are applied and
                      // the first load is requested. setBannerExtras posts a separate task of its
                      // own.
                      addToRootView((Activity)mContext, mBanner);
                      setBannerExtras(extras);
                      mBanner.load();
                    }

                    if(null != mInterstitialAd.ID && 0 != mInterstitialAd.ID.length()) {
                      mInterstitial = new InMobiInterstitial(mContext, Long.parseLong(mInterstitialAd.ID), mListener);
                      setInterstitialExtras(extras);
                      mInterstitial.load();
                    }
                  } catch(Exception e) {
                    AldeliaLog.e(TAG, e.toString());
                  }
                }
            }
        );

        return true;
    }

  /**
   * Each call adds a new full-screen RelativeLayout over the activity's current content and places
   * the ad view inside it. With width 0, height 0 and an empty alignment, the banner spans the
   * display width, is 50 high, and sits centred at the top.
   */
  private void addToRootView(Activity activity, View adView) {
    int width  = mBannerAd.width;
    int height = mBannerAd.height;

    // Display.getWidth returns pixels, so the fallback width is the full screen width in pixels.
    if (width < 1) {
      width = activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    if (height < 1) {
      height = 50;
    }

    RelativeLayout parentLayout = new RelativeLayout(activity);
    activity.addContentView(parentLayout,
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT));

    android.widget.RelativeLayout.LayoutParams adParams = new android.widget.RelativeLayout.LayoutParams(width, height);

    // Alignment names ignore case. Each corner accepts either word order, for example "top_left"
    // or "left_top". Any name not listed, including the empty string, gets the same top-centred
    // placement as "top".
    if ("top".equalsIgnoreCase(mBannerAd.alignment)) {
      adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    } else if ("bottom".equalsIgnoreCase(mBannerAd.alignment)) {
      adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    } else if ("right".equalsIgnoreCase(mBannerAd.alignment)) {
      adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      adParams.addRule(RelativeLayout.CENTER_VERTICAL);
    } else if ("left".equalsIgnoreCase(mBannerAd.alignment)) {
      adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      adParams.addRule(RelativeLayout.CENTER_VERTICAL);
    } else if ("center".equalsIgnoreCase(mBannerAd.alignment)) {
      adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    } else if ("top_left".equalsIgnoreCase(mBannerAd.alignment) || "left_top".equalsIgnoreCase(mBannerAd.alignment)) {
      adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    } else if ("top_right".equalsIgnoreCase(mBannerAd.alignment) || "right_top".equalsIgnoreCase(mBannerAd.alignment)) {
      adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    } else if ("bottom_left".equalsIgnoreCase(mBannerAd.alignment) || "left_bottom".equalsIgnoreCase(mBannerAd.alignment)) {
      adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    } else if ("bottom_right".equalsIgnoreCase(mBannerAd.alignment) || "right_bottom".equalsIgnoreCase(mBannerAd.alignment)) {
      adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }  else {
      adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    parentLayout.addView(adView, adParams);
    // The overlay layout is made non-focusable so the full-screen container itself does not take
    // focus.
    parentLayout.setFocusable(false);
   }

    /**
     * type goes through int2Idtype: 0 selects SESSION and every other value selects LOGIN.
     */
    public void addIdType(final int type, final String Id) {
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.addIdType(int2Idtype(type), Id);
                }
            }
        );
    }

    /**
     * Unlike the other wrappers, this runs on the caller's thread with no posting.
     */
    public String getVersion(){
        return InMobiSdk.getVersion();
    }

    /**
     * Posted to the main thread with the plugin's context. nativeInit calls it once the account ID
     * has been read.
     */
    public void init(final String accountID){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.init(mContext, accountID);
                }
            }
        );
    }

    /**
     * Uses the same int2Idtype numbering as addIdType, so it removes whichever type that code was
     * registered under.
     */
    public void removeIdType(final int type){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.removeIdType(int2Idtype(type));
                }
            }
        );
    }

    public void setAge(final int age){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setAge(age);
                }
            }
        );
    }

    /**
     * The value goes through int2AgeGroup. For example, 3 selects BETWEEN_21_AND_24, and any
     * unknown code selects ABOVE_55.
     */
    public void setAgeGroup(final int ageGroup){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setAgeGroup(int2AgeGroup(ageGroup));
                }
            }
        );
    }

    public void setAreaCode(final String areaCode){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setAreaCode(areaCode);
                }
            }
        );
    }

    /**
     * The code goes through int2Edu, where 0 and unknown codes both select POST_GRADUATE_OR_ABOVE.
     */
    public void setEducation(final int education){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setEducation(int2Edu(education));
                }
            }
        );
    }

    /**
     * The code goes through int2Eth, where 0 and unknown codes both select OTHER.
     */
    public void setEthnicity(final int ethnicity){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setEthnicity(int2Eth(ethnicity));
                }
            }
        );
    }

    /**
     * The code goes through int2Gender: 1 is MALE and every other value is FEMALE.
     */
    public void setGender(final int gender){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setGender(int2Gender(gender));
                }
            }
        );
    }

    /**
     * The code goes through int2House, where 1 to 9 select ascending brackets and 0 or unknown
     * codes select the top bracket.
     */
    public void setHouseHoldIncome(final int houseHoldIncome){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setHouseHoldIncome(int2House(houseHoldIncome));
                }
            }
        );
    }

    public void setIncome(final int income){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setIncome(income);
                }
            }
        );
    }

    public void setInterests(final String interests){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setInterests(interests);
                }
            }
        );
    }

    public void setLanguage(final String language){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setLanguage(language);
                }
            }
        );
    }

    /**
     * Builds an Android Location with the provider name "gps" and only latitude and longitude set,
     * then passes it to the SDK.
     */
    public void setLocation(final double latitude, final double longitude){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    Location loc = new Location("gps");
                    loc.setLatitude(latitude);
                    loc.setLongitude(longitude);
                    InMobiSdk.setLocation(loc);
                }
            }
        );
    }

    public void setLocationWithCityStateCountry(final String city, final String state, final String country){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setLocationWithCityStateCountry(city, state, country);
                }
            }
        );
    }

    /**
     * The code goes through int2LogLevel: 0 is NONE, 1 is ERROR, and 2 or any other value is
     * DEBUG.
     */
    public void setLogLevel(final int logLevel){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setLogLevel(int2LogLevel(logLevel));
                }
            }
        );
    }

    public void setNationality(final String nationality){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setNationality(nationality);
                }
            }
        );
    }

    public void setPostalCode(final String postalCode){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setPostalCode(postalCode);
                }
            }
        );
    }

    public void setYearOfBirth(final int year){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    InMobiSdk.setYearOfBirth(year);
                }
            }
        );
    }

    /**
     * Like every banner wrapper below, this returns quietly if the banner has not been created.
     */
    public void disableHardwareAccelerationForBanner(){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    if(null == mBanner){
                        return;
                    }
                    mBanner.disableHardwareAcceleration();
                }
            }
        );
    }

    /**
     * Makes the banner visible again, reversing hideBanner's GONE, and requests a new ad. play
     * calls this for banner locations.
     */
    public void loadBanner(){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    if(null == mBanner){
                        return;
                    }
                    try{
                        // Visibility is restored before load so the new ad is not loaded into a
                        // hidden view.
                        mBanner.setVisibility(View.VISIBLE);
                        mBanner.load();
                    }catch(Exception e){
                        AldeliaLog.e(TAG, e.toString());
                    }
                }
            }
        );
    }

    /**
     * Returns without doing anything, whether or not a banner exists.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if(null == mBanner){
            return;
        }
    }

    /**
     * The code goes through int2Animation, where 3 and unknown codes both select
     * ROTATE_VERTICAL_AXIS.
     */
    public void setBannerAnimationType(final int animationType){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    if(null == mBanner){
                        return;
                    }
                    mBanner.setAnimationType(int2Animation(animationType));
            }
        }
    );
    }

    public void setEnableAutoRefresh(final boolean enabled){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    if(null == mBanner){
                        return;
                    }
                    mBanner.setEnableAutoRefresh(enabled);
                }
            }
        );
    }

    /**
     * string2Map returns null for text that is not a JSON object, and that null is passed to
     * setExtras unchanged.
     */
    public void setBannerExtras(final String extras){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    if(null == mBanner){
                        return;
                    }
                    mBanner.setExtras(string2Map(extras));
                }
            }
        );
    }

    public void setBannerKeywords(final String keywrods){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    if(null == mBanner){
                        return;
                    }
                    mBanner.setKeywords(keywrods);
                }
            }
        );
    }

    public void setBannerRefreshInterval(final int refreshInterval){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    if(null == mBanner){
                        return;
                    }
                    mBanner.setRefreshInterval(refreshInterval);
                }
            }
        );
    }

    /**
     * GONE removes the banner from layout entirely instead of just hiding it. The overlay layout
     * added by addToRootView stays in place.
     */
    public void hideBanner(){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    if(null == mBanner){
                        return;
                    }
                    mBanner.setVisibility(View.GONE);
                }
            }
        );
    }

    public void disableHardwareAccelerationForInterstitial(){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    if(null == mInterstitial){
                        return;
                    }
                    mInterstitial.disableHardwareAcceleration();
                }
            }
        );
    }

    /**
     * Checks on the caller's thread right away, and gives false when no interstitial was created.
     */
    public boolean isInterstitialReady(){
        if(null == mInterstitial){
            return false;
        }
        return mInterstitial.isReady();
    }

    /**
     * Any exception thrown by the SDK load is logged and does not reach the posted task's caller.
     */
    public void loadInterstitial(){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    try{
                        if(null == mInterstitial){
                            return;
                        }
                        mInterstitial.load();
                    }catch(Exception e){
                        AldeliaLog.e(TAG, e.toString());
                    }
                }
            }
        );
    }

    public void setInterstitialExtras(final String extras){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    if(null == mInterstitial){
                        return;
                    }
                    mInterstitial.setExtras(string2Map(extras));
                }
            }
        );
    }

    public void setInterstitialKeywords(final String keywords){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    if(null == mInterstitial){
                        return;
                    }
                    mInterstitial.setKeywords(keywords);
                }
            }
        );
    }

    /**
     * Shows the ad without a readiness check. play checks isReady before calling this.
     */
    public void showInterstitial(){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    if(null == mInterstitial){
                        return;
                    }
                    mInterstitial.show();
                }
            }
        );
    }

    /**
     * The two animation resource IDs are passed to the SDK unchanged.
     */
    public void showInterstitial(final int enterAnimationResourcedId, final int exitAnimationResourceId){
        AldeLia.runOnMainThread(
            new Runnable(){
                @Override
                public void run() {
                    if(null == mInterstitial){
                        return;
                    }
                    mInterstitial.show(enterAnimationResourcedId, exitAnimationResourceId);
                }
            }
        );
    }

    /**
     * Each top-level value is converted with toString, so nested objects become JSON text. For
     * example, {"a":1,"b":"x"} gives a map of a to "1" and b to "x". Returns null when the text
     * does not parse as a JSON object.
     */
    private Map<String,String> string2Map(String str){
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(str);

            Iterator<?> keys = jsonObj.keys();
            Map<String, String> map = new HashMap<String, String>();
            while( keys.hasNext() ){
                String key = (String)keys.next();
                String value = jsonObj.get(key).toString();
                map.put(key, value);
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The integer codes in these converters are positional, so callers must use this exact
     * numbering. Each converter falls back to a fixed value for codes outside its range.
     */
    private InMobiSdk.ImIdType int2Idtype(int i){
        switch (i) {
            case 0:
                return InMobiSdk.ImIdType.SESSION;
            case 1:
                return InMobiSdk.ImIdType.LOGIN;
            default:
                return InMobiSdk.ImIdType.LOGIN;
        }
    }

    /**
     * 0 and unknown codes select ABOVE_55, and 1 to 5 select the age ranges in ascending order.
     */
    private InMobiSdk.AgeGroup int2AgeGroup(int i){
        switch (i) {
            case 0:
                return InMobiSdk.AgeGroup.ABOVE_55;
            case 1:
                return InMobiSdk.AgeGroup.BELOW_18;
            case 2:
                return InMobiSdk.AgeGroup.BETWEEN_18_AND_20;
            case 3:
                return InMobiSdk.AgeGroup.BETWEEN_21_AND_24;
            case 4:
                return InMobiSdk.AgeGroup.BETWEEN_25_AND_34;
            case 5:
                return InMobiSdk.AgeGroup.BETWEEN_35_AND_54;
            default:
                return InMobiSdk.AgeGroup.ABOVE_55;
        }
    }

    private InMobiSdk.Education int2Edu(int i){
        switch (i) {
            case 0:
                return InMobiSdk.Education.POST_GRADUATE_OR_ABOVE;
            case 1:
                return InMobiSdk.Education.HIGH_SCHOOL_OR_LESS;
            case 2:
                return InMobiSdk.Education.COLLEGE_OR_GRADUATE;
            default:
                return InMobiSdk.Education.POST_GRADUATE_OR_ABOVE;
        }
    }

    private InMobiSdk.Ethnicity int2Eth(int i){
        switch (i) {
            case 0:
                return InMobiSdk.Ethnicity.OTHER;
            case 1:
                return InMobiSdk.Ethnicity.HISPANIC;
            case 2:
                return InMobiSdk.Ethnicity.CAUCASIAN;
            case 3:
                return InMobiSdk.Ethnicity.ASIAN;
            case 4:
                return InMobiSdk.Ethnicity.AFRICAN_AMERICAN;
            default:
                return InMobiSdk.Ethnicity.OTHER;
        }
    }

    private InMobiSdk.Gender int2Gender(int i){
        switch (i) {
            case 0:
                return InMobiSdk.Gender.FEMALE;
            case 1:
                return InMobiSdk.Gender.MALE;
            default:
                return InMobiSdk.Gender.FEMALE;
        }
    }

    /**
     * 0 and unknown codes select ABOVE_USD_150K, and 1 to 9 run from BELOW_USD_5K up to
     * BETWEEN_USD_100K_AND_150K.
     */
    private InMobiSdk.HouseHoldIncome int2House(int i){
        switch (i) {
            case 0:
                return InMobiSdk.HouseHoldIncome.ABOVE_USD_150K;
            case 1:
                return InMobiSdk.HouseHoldIncome.BELOW_USD_5K;
            case 2:
                return InMobiSdk.HouseHoldIncome.BETWEEN_USD_5K_AND_10K;
            case 3:
                return InMobiSdk.HouseHoldIncome.BETWEEN_USD_10K_AND_15K;
            case 4:
                return InMobiSdk.HouseHoldIncome.BETWEEN_USD_15K_AND_20K;
            case 5:
                return InMobiSdk.HouseHoldIncome.BETWEEN_USD_20K_AND_25K;
            case 6:
                return InMobiSdk.HouseHoldIncome.BETWEEN_USD_25K_AND_50K;
            case 7:
                return InMobiSdk.HouseHoldIncome.BETWEEN_USD_50K_AND_75K;
            case 8:
                return InMobiSdk.HouseHoldIncome.BETWEEN_USD_75K_AND_100K;
            case 9:
                return InMobiSdk.HouseHoldIncome.BETWEEN_USD_100K_AND_150K;
            default:
                return InMobiSdk.HouseHoldIncome.ABOVE_USD_150K;
        }
    }

    private InMobiSdk.LogLevel int2LogLevel(int i){
        switch (i) {
            case 0:
                return InMobiSdk.LogLevel.NONE;
            case 1:
                return InMobiSdk.LogLevel.ERROR;
            case 2:
                return InMobiSdk.LogLevel.DEBUG;
            default:
                return InMobiSdk.LogLevel.DEBUG;
        }
    }

    /**
     * The default repeats case 3, so any value above 2 selects ROTATE_VERTICAL_AXIS.
     */
    private InMobiBanner.AnimationType int2Animation(int i){
        switch (i) {
            case 0:
                return InMobiBanner.AnimationType.ANIMATION_OFF;
            case 1:
                return InMobiBanner.AnimationType.ANIMATION_ALPHA;
            case 2:
                return InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS;
            case 3:
                return InMobiBanner.AnimationType.ROTATE_VERTICAL_AXIS;
            default:
                return InMobiBanner.AnimationType.ROTATE_VERTICAL_AXIS;
        }
    }

    /**
     * Uses the location name "INTERSTITIAL", which takes the interstitial path unless the config's
     * "ads" entry under that name has type banner.
     */
    @Override
    public void play() {
      play("INTERSTITIAL", null);
    }

    @Override
    public boolean play(String loc, JSON options) {
      try {
        if (isBanner(loc)) {
          loadBanner();
          return true;
        } else {
          if (mInterstitial.isReady()) {
            showInterstitial();
            return true;
          } else {
            return false;
          }
        }
      } catch (Exception x) {
        AldeliaLog.e(TAG, "Error showing ad %s%s.", loc, options != null ? " with options" : "");
        return false;
      }
    }

    @Override
    public boolean onBackPressed() { return false; }
    /**
     * Neither back presses nor activity results are handled, so both always return false to the
     * caller.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }
    @Override
    public String identify() { return "Unit 1.0"; }
    @Override
    public String getId() { return "InMobi"; };
    /**
     * Implemented in native code. nativeInit receives this string as the extras JSON for both ad
     * kinds.
     */
    public static native String getExtras();
    @Override
    public boolean available(String l) {
      if (isBanner(l)) {
        return true;
      } else {
        try {
          return mInterstitial.isReady();
        } catch (Exception x) {
          AldeliaLog.e(TAG, "Error getting status for interstitial '%s'", l);
          return false;
        }
      }
    }

    /**
     * Ignores case, so "Banner" and "BANNER" both count. Unknown locations give "" and take the
     * interstitial path.
     */
    public boolean isBanner(String l) {
      return typeForLocation(l).equalsIgnoreCase("banner");
    }

    /**
     * Reads ads → location → type from the saved config. If any step throws, for example before
     * configure stores the config, the result is "". For example, with "bottom": {"type":
     * "Banner"} this returns "Banner" for "bottom".
     */
    public String typeForLocation(String l) {
      try { return _adunit_config.get("ads").get(l).get("type").getStringValue(); }
      catch (Exception x) { return ""; }
    }

}
