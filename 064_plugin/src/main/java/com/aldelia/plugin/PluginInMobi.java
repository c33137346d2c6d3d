/*
 * Wraps the InMobi SDK for a game engine. nativeInit stores the account ID, the ad unit IDs and
 * the banner geometry, starts the SDK, and then builds and loads one banner and one interstitial
 * that share a single PluginInMobiListener. The later banner and interstitial methods act on those
 * two fields and return without effect while the fields are still null, so they work only after
 * nativeInit's posted creation step has run. The private int2 methods turn integer codes from the
 * caller into SDK enums, and string2Map turns JSON text into extras maps. The lifecycle hooks do
 * nothing, and the two that return a boolean return false.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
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
 * Bridges game-side calls to the InMobi SDK. Nearly every SDK call is posted with
 * AldeLia.runOnMainThread, so a setter returns before the SDK sees its value. Only getVersion and
 * isInterstitialReady run on the calling thread.
 */
public class PluginInMobi implements PluginListener {
    /**
     * Tag for every Log.d call here, including the logged exceptions from creating and loading
     * ads.
     */
    private static final String PLUGIN_LOG_TAG = "PluginInMobi";
    /**
     * Kept from nativeInit and passed to init as the SDK account key.
     */
    private String              mAccountID;
    private String              mBannerID;
    private String              mInterstitialID;
    /**
     * Banner geometry from nativeInit, read only by addToRootView, where a zero width or height
     * stands for the full display width or height.
     */
    private int mBannerX;
    private int mBannerY;
    private int mBannerW;
    private int mBannerH;
    /**
     * Must be an Activity for the banner path, because nativeInit casts it to one before attaching
     * the banner.
     */
    private Context             mContext;
    /**
     * Null until nativeInit's posted runnable creates it. It stays null when the banner ID is
     * null, empty or not a number.
     */
    private InMobiBanner        mBanner;
    /**
     * Null until created in nativeInit's runnable. It stays null when the interstitial ID is
     * missing or invalid, or when creating the banner threw first.
     */
    private InMobiInterstitial  mInterstitial;
    /**
     * One listener instance receives the callbacks of both ads.
     */
    private PluginInMobiListener mListener;

    public PluginInMobi(Context context) {
        mContext = context;
    }

    /**
     * A null accountID returns before anything is stored, so no ad is ever created. The IDs and
     * geometry are assigned before init and before the post, because the runnable and
     * addToRootView read them from the fields.
     */
    public void nativeInit(String accountID, String bannerID, String interstitialID, int x, int y, int w, int h) {
        if (null == accountID) {
            Log.d(PLUGIN_LOG_TAG, "account id is none");
            return;
        }

        //save parameters
        mAccountID = accountID;
        mBannerID = bannerID;
        mInterstitialID = interstitialID;
        mBannerX = x;
        mBannerY = y;
        mBannerW = w;
        mBannerH = h;
        // init posts its own runnable before the creation runnable below, so when posts run in
        // order, the SDK is initialised before the ads are built.
        init(mAccountID);

        //create banner & interstitial
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mListener = new PluginInMobiListener();
                            // A null or empty ID skips that ad. For a non-numeric ID such as
                            // "12x", Long.parseLong throws, the catch below logs it, and because
                            // one try covers both blocks, the interstitial is not created either.
                            if (null != mBannerID && 0 != mBannerID.length()) {
                                mBanner = new InMobiBanner(mContext, Long.parseLong(mBannerID));
                                mBanner.setListener(mListener);
                                // The cast throws ClassCastException if mContext is not an
                                // Activity, which the catch logs. The banner is attached to the
                                // window before load is requested.
                                addToRootView((Activity)mContext, mBanner);
                                mBanner.load();
                            }
                            if (null != mInterstitialID && 0 != mInterstitialID.length()) {
                                // The interstitial takes the listener in its constructor, while
                                // the banner gets it through setListener.
                                mInterstitial = new InMobiInterstitial(mContext, Long.parseLong(mInterstitialID), mListener);
                                mInterstitial.load();
                            }
                        } catch (Exception e) {
                            Log.d(PLUGIN_LOG_TAG, e.toString());
                        }
                    }
                }
        );
    }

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

    public boolean onBackPressed() {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        return false;
    }

    /**
     * Puts a new RelativeLayout over the activity's existing content, full window width and
     * wrap-content height, and pins the banner inside it at the top centre with the stored size.
     */
    private void addToRootView(Activity activity, View bannerAd)
    {
        final Activity a = activity;
        final View banner = bannerAd;
        int x = mBannerX;
        int y = mBannerY;
        int w = mBannerW;
        // A zero width or height falls back to the default display's pixel width or height. For
        // example, w=0 and h=50 on a 1080-pixel-wide display give a 1080x50 banner, while h=0
        // makes the banner as tall as the whole display.
        int h = mBannerH;

        //adjust size if default
        if (0 == w)
            w = a.getWindowManager().getDefaultDisplay().getWidth();
        if (0 == h)
            h = a.getWindowManager().getDefaultDisplay().getHeight();

        RelativeLayout relativeLayout = new RelativeLayout(a);
        // These params size and place the banner inside the container, and the adViewLayoutParams
        // below size the container inside the window.
        RelativeLayout.LayoutParams bannerRelativeLayoutParams = new RelativeLayout.LayoutParams(
            w,
            h);
        bannerRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bannerRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // addContentView adds the container as an extra layer instead of replacing the content set
        // earlier by setContentView.
        a.addContentView(relativeLayout, adViewLayoutParams);
        relativeLayout.addView(banner, bannerRelativeLayoutParams);
        relativeLayout.setFocusable(false);
    }

    /**
     * t is mapped by int2Idtype: 0 becomes SESSION and every other value becomes LOGIN. v is
     * passed through unchanged.
     */
    public void addIdType(final int t, final String v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.addIdType(int2Idtype(t), v);
                    }
                }
        );
    }

    public String getVersion() {
        String ret = InMobiSdk.getVersion();
        return ret;
    }

    /**
     * Also called by nativeInit with the stored account ID. Each call posts another
     * InMobiSdk.init.
     */
    public void init(final String v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.init(mContext, v);
                    }
                }
        );
    }

    /**
     * Uses the same mapping as addIdType, so removing with 0 targets SESSION and any other value
     * targets LOGIN.
     */
    public void removeIdType(final int t) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.removeIdType(int2Idtype(t));
                    }
                }
        );
    }

    public void setAge(final int v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setAge(v);
                    }
                }
        );
    }

    /**
     * Codes 1 to 5 pick a bracket, and every other value, including 0, falls into ABOVE_55 (see
     * int2AgeGroup).
     */
    public void setAgeGroup(final int v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setAgeGroup(int2AgeGroup(v));
                    }
                }
        );
    }

    public void setAreaCode(final String v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setAreaCode(v);
                    }
                }
        );
    }

    /**
     * Unknown codes go to POST_GRADUATE_OR_ABOVE, as with the other enum setters, whose defaults
     * are listed on their int2 methods.
     */
    public void setEducation(final int v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setEducation(int2Edu(v));
                    }
                }
        );
    }

    public void setEthnicity(final int v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setEthnicity(int2Eth(v));
                    }
                }
        );
    }

    public void setGender(final int v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setGender(int2Gender(v));
                    }
                }
        );
    }

    public void setHouseHoldIncome(final int v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setHouseHoldIncome(int2House(v));
                    }
                }
        );
    }

    public void setIncome(final int v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setIncome(v);
                    }
                }
        );
    }

    public void setInterests(final String v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setInterests(v);
                    }
                }
        );
    }

    public void setLanguage(final String v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setLanguage(v);
                    }
                }
        );
    }

    /**
     * t is the latitude and v the longitude. The Location gets provider name "gps" and only these
     * two coordinates, so its other properties keep their Location defaults.
     */
    public void setLocation(final double t, final double v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Location location = new Location("gps");
                        location.setLatitude(t);
                        location.setLongitude(v);
                        InMobiSdk.setLocation(location);
                    }
                }
        );
    }

    public void setLocationWithCityStateCountry(final String t, final String v, final String u) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setLocationWithCityStateCountry(t, v, u);
                    }
                }
        );
    }

    /**
     * 0 gives NONE, 1 gives ERROR, and anything else gives DEBUG.
     */
    public void setLogLevel(final int v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setLogLevel(int2LogLevel(v));
                    }
                }
        );
    }

    public void setNationality(final String v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setNationality(v);
                    }
                }
        );
    }

    public void setPostalCode(final String v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setPostalCode(v);
                    }
                }
        );
    }

    public void setYearOfBirth(final int v) {
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.setYearOfBirth(v);
                    }
                }
        );
    }

    /**
     * The banner methods from here on check mBanner on the calling thread before posting. A call
     * made before nativeInit's runnable has created the banner is dropped, not queued.
     */
    public void disableHardwareAccelerationForBanner() {
        if (null == mBanner)
            return;

        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mBanner.disableHardwareAcceleration();
                    }
                }
        );
    }

    /**
     * load is wrapped in try/catch as in nativeInit, so a failing reload is only logged.
     */
    public void loadBanner() {
        if (null == mBanner)
            return;

        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mBanner.load();
                        } catch (Exception e) {
                            Log.d(PLUGIN_LOG_TAG, e.toString());
                        }
                    }
                }
        );
    }

    public void onWindowFocusChanged(boolean t) {
        if (null == mBanner)
            return;
    }

    /**
     * 0 to 2 select OFF, ALPHA or horizontal rotation, and any other value selects vertical
     * rotation.
     */
    public void setBannerAnimationType(final int v) {
        if (null == mBanner)
            return;

        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mBanner.setAnimationType(int2Animation(v));
                    }
                }
        );
    }

    public void setEnableAutoRefresh(final boolean v)
    {
        if (null == mBanner)
            return;

        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mBanner.setEnableAutoRefresh(v);
                    }
                }
        );
    }

    /**
     * v must be JSON object text. If it does not parse, string2Map returns null, and that null is
     * what setExtras receives.
     */
    public void setBannerExtras(final String v) {
        if (null == mBanner)
            return;

        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mBanner.setExtras(string2Map(v));
                    }
                }
        );
    }

    public void setBannerKeywords(final String v) {
        if (null == mBanner)
            return;

        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mBanner.setKeywords(v);
                    }
                }
        );
    }

    public void setBannerRefreshInterval(final int v) {
        if (null == mBanner)
            return;

        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mBanner.setRefreshInterval(v);
                    }
                }
        );
    }

    /**
     * The interstitial methods below apply the same rule as the banner ones: they do nothing until
     * mInterstitial exists.
     */
    public void disableHardwareAccelerationForInterstitial() {
        if (null == mInterstitial)
            return;

        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mInterstitial.disableHardwareAcceleration();
                    }
                }
        );
    }

    /**
     * Returns false until the interstitial has been created, including when its ID was missing or
     * invalid. Otherwise it reports the SDK's readiness at the moment of the call.
     */
    public boolean isInterstitialReady() {
        if (null == mInterstitial)
            return false;

        boolean ret = mInterstitial.isReady();
        return ret;
    }

    /**
     * Same logging try/catch as loadBanner.
     */
    public void loadInterstitial() {
        if (null == mInterstitial)
            return;

        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mInterstitial.load();
                        } catch (Exception e) {
                            Log.d(PLUGIN_LOG_TAG, e.toString());
                        }
                    }
                }
        );
    }

    public void setInterstitialExtras(final String v) {
        if (null == mInterstitial)
            return;

        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mInterstitial.setExtras(string2Map(v));
                    }
                }
        );
    }

    public void setInterstitialKeywords(final String v) {
        if (null == mInterstitial)
            return;

        // The keywords string goes to the SDK unchanged, with no JSON parsing, unlike the extras
        // setters.
        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mInterstitial.setKeywords(v);
                    }
                }
        );
    }

    public void showInterstitial() {
        if (null == mInterstitial)
            return;

        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mInterstitial.show();
                    }
                }
        );
    }

    /**
     * t and v are handed unchanged to the SDK's two-int show overload.
     */
    public void showInterstitial(final int t, final int v) {
        if (null == mInterstitial)
            return;

        AldeLia.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mInterstitial.show(t, v);
                    }
                }
        );
    }

    /**
     * Each top-level value is stored through toString, so every map value is a string. For
     * example, {"a":1,"b":{"c":true}} gives a="1" and b="{\"c\":true}". Text that is not a JSON
     * object makes the method return null instead of an empty map.
     */
    private Map<String, String> string2Map(String json) {
        JSONObject jobj = null;
        Iterator<String> iter;
        try {
            jobj = new JSONObject(json);
            iter = jobj.keys();
            Map<String, String> ret = new HashMap<String, String>();
            String key;
            String value;
            while (iter.hasNext()) {
                key = iter.next();
                value = jobj.get(key).toString();
                ret.put(key, value);
            }
            return ret;

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 0 gives SESSION, and every other value, including negatives, gives LOGIN.
     */
    private InMobiSdk.ImIdType int2Idtype(int t)
    {
        switch (t) {
            case 0:
                return InMobiSdk.ImIdType.SESSION;

            default:
                return InMobiSdk.ImIdType.LOGIN;
        }
    }

    /**
     * 1 to 5 map to the five lower brackets in order. 0, 6 and every other value give ABOVE_55.
     */
    private InMobiSdk.AgeGroup int2AgeGroup(int t)
    {
        switch (t) {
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

    /**
     * 1 gives HIGH_SCHOOL_OR_LESS and 2 gives COLLEGE_OR_GRADUATE. Any other value gives
     * POST_GRADUATE_OR_ABOVE.
     */
    private InMobiSdk.Education int2Edu(int t)
    {
        switch (t) {
            case 1:
                return InMobiSdk.Education.HIGH_SCHOOL_OR_LESS;

            case 2:
                return InMobiSdk.Education.COLLEGE_OR_GRADUATE;

            default:
                return InMobiSdk.Education.POST_GRADUATE_OR_ABOVE;
        }
    }

    /**
     * 1 to 4 give HISPANIC, CAUCASIAN, ASIAN and AFRICAN_AMERICAN, and any other value gives
     * OTHER.
     */
    private InMobiSdk.Ethnicity int2Eth(int t)
    {
        switch (t) {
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

    /**
     * Only 1 gives MALE, so 0, 2 or any other value gives FEMALE.
     */
    private InMobiSdk.Gender int2Gender(int t)
    {
        switch (t) {
            case 1:
                return InMobiSdk.Gender.MALE;

            default:
                return InMobiSdk.Gender.FEMALE;
        }
    }

    /**
     * 1 to 9 give the brackets from BELOW_USD_5K up to BETWEEN_USD_100K_AND_150K in order. 0, 10
     * and every other value give ABOVE_USD_150K.
     */
    private InMobiSdk.HouseHoldIncome int2House(int t)
    {
        switch (t) {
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

    private InMobiSdk.LogLevel int2LogLevel(int t)
    {
        switch (t) {
            case 0:
                return InMobiSdk.LogLevel.NONE;

            case 1:
                return InMobiSdk.LogLevel.ERROR;

            default:
                return InMobiSdk.LogLevel.DEBUG;
        }
    }

    /**
     * Used by setBannerAnimationType, where 3 or any out-of-range value gives
     * ROTATE_VERTICAL_AXIS.
     */
    private InMobiBanner.AnimationType int2Animation(int t)
    {
        switch (t) {
            case 0:
                return InMobiBanner.AnimationType.ANIMATION_OFF;

            case 1:
                return InMobiBanner.AnimationType.ANIMATION_ALPHA;

            case 2:
                return InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS;

            default:
                return InMobiBanner.AnimationType.ROTATE_VERTICAL_AXIS;
        }
    }
}
