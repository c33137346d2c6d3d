/*
 * Loads and shows an AdMob app-open ad and reports its lifecycle to a PluginAdMobListener. load
 * records the context, ad ID and name, resolves the Application, drops requests made less than 500
 * ms apart, and fills mAppOpenAd asynchronously from the load callback. show presents the held ad
 * through a callback that clears mAppOpenAd on dismissal or on a show failure, and tracks
 * adShowing. isAdAvailable reports whether an ad is held and is under four hours old. show
 * dereferences mAppOpenAd, so it needs a successful load first.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AdMobAdAppOpen {
    // Hold a reference to the current AppOpenAd as a class member.
    private AppOpenAd mAppOpenAd = null;

    /**
     * Set true only once the SDK reports the ad on screen and false again on dismissal; while
     * true, show returns early.
     */
    private boolean adShowing = false;
    private String adName = "";
    private String adID = "";
    private Context ctx = null;
    /**
     * Wall-clock milliseconds of the last issued request; the starting zero lets the first request
     * pass the 500 ms check.
     */
    private long adReqTime = 0;
    // Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
    private long adLoadTime = 0;
    private PluginAdMobListener mListener = null;

    /**
     * Empty ID and name keep the stored values, because load overwrites them only with non-empty
     * strings; nothing is requested if no context was ever stored.
     */
    protected void reload() {
        load(this.ctx, "", "");
    }

    // Request an ad.
    protected void load(Context context, String sAdID, String name) {
        if (null != context) {
            this.ctx = context;
        }
        if (null != sAdID && sAdID.length() > 0) {
            this.adID = sAdID;
        }
        if (null != name && name.length() > 0) {
            this.adName = name;
        }
        // The fields above are updated first, so a call with a null context still records a new ID
        // and name for a later reload.
        if (null == context) {
            return;
        }

        if (null == adID || 0 == adID.length()) {
            return;
        }

        // Only an Application or an Activity yields an Application here; any other Context leaves
        // app null and the request is skipped.
        Application app = null;
        if (ctx instanceof Application) {
            app = (Application)ctx;
        } else if (ctx instanceof Activity) {
            Activity act = (Activity)ctx;
            app = act.getApplication();
        }

        if (null == app) {
            return;
        }

        // check for last load ad request time
        // if interval is too short, this request should not make 
        if (((new Date()).getTime() - adReqTime) < 500) {
            Log.w("PluginAdMob", "interval from the previous appopenad request is less than 500ms, ignore this request");
            return;
        }

        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(app, this.adID, request, Utils.getOrientation(ctx),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        mAppOpenAd = ad;
                        // Feeds the four-hour age check in isAdAvailable.
                        adLoadTime = (new Date()).getTime();
                        if (null != mListener) {
                            mListener.onAdLoaded(adName);
                        }
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an app open ad has failed to load.
                        mAppOpenAd = null;
                        if (null != mListener) {
                            mListener.onAdFailedToLoad(adName, loadAdError.toString());
                        }
                    }
                });

        // Stamped only after a request is issued, so calls dropped by the checks above do not
        // extend the window; e.g. last request at 10000 ms, a call at 10300 is dropped and one at
        // 10600 goes through.
        adReqTime = (new Date()).getTime();
    }

    protected void show(Activity act) {
        if (adShowing) {
            Log.w("PluginAdMob", "appopen ad is showing");
            return;
        }

        if (null == act) {
            Log.w("PluginAdMob", "activity is null");
            return;
        }

        // Callbacks read adName when they fire, so a load under a new name in between changes the
        // name reported.
        mAppOpenAd.show(act, new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Set the reference to null so isAdAvailable() returns false.
                mAppOpenAd = null;
                adShowing = false;
                if (null != mListener) {
                    mListener.onAdClosed(adName);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Reports code 0 whatever adError holds, which the listener turns into
                // ERROR_CODE_INTERNAL_ERROR.
                mAppOpenAd = null;
                if (null != mListener) {
                    mListener.onAdFailedToShow(adName, 0);
                }

            }

            @Override
            public void onAdShowedFullScreenContent() {
                adShowing = true;
                if (null != mListener) {
                    mListener.onAdOpened(adName);
                }
            }
        });
    }

    public boolean isAdAvailable() {
        // Four hours is 14,400,000 ms; an ad loaded three hours ago (10,800,000 ms) still counts
        // as available.
        return mAppOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void setListener(PluginAdMobListener listener) {
        this.mListener = listener;
    }

    /** Check if ad was loaded less than n hours ago. */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.adLoadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }
}
