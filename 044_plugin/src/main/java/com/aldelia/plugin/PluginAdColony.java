/*
 * Wraps the AdColony SDK behind the InterfaceAds and PluginListener contracts. configure sets up
 * the SDK, registers one shared PluginAdColonyListener for availability and V4VC events, and adds
 * this object to AldeLia for lifecycle callbacks. playAds then builds a plain or V4VC video ad
 * inside a Runnable handed to AldeLia.runOnMainThread and attaches the same listener. Caller
 * arguments arrive as JSONObject fields Param1, Param2 and so on, read by position. onPause and
 * onResume are forwarded to AdColony, and the other lifecycle hooks do nothing.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.util.Hashtable;

import org.json.JSONObject;

public class PluginAdColony implements InterfaceAds, PluginListener {

    private Context mContext;
    private String mClientOptions;
    /**
     * Static, so setDebug on any instance switches LogD output for every instance.
     */
    private static boolean mDebug;
    private PluginAdColonyListener mListener;

    static final String TAG = "PluginAdColony";

    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (mDebug) {
            Log.d(TAG, msg);
        }
    }

    public PluginAdColony(Context ctx) {
        mContext = ctx;
        mListener = new PluginAdColonyListener();
    }

    /**
     * The context given to the constructor must be an Activity; any other Context makes this cast
     * throw ClassCastException, and with it configure's Runnable and onResume.
     */
    private Activity getActivity() {
        return (Activity) mContext;
    }

    /**
     * Expects "appId;zone1,zone2": for example "app1;zA,zB" gives app id "app1" and zones "zA,zB".
     * A string with no ';' throws ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public void configure (String config) {
        String[] params = config.split(";");
        String app_id = params[0];
        String zone_ids = params[1];

        configure(app_id, zone_ids);
    }

    /**
     * The zone list is split on commas only inside the Runnable, so "zA,zB" becomes two zone ids.
     * The listeners are added there too, while this plugin is added to AldeLia right away, whether
     * or not the Runnable has run yet.
     */
    public void configure(final String app_id, final String zone_ids) {
        try {
            final String appID = app_id;
            final String zoneIDs = zone_ids;
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    AdColony.configure(PluginAdColony.this.getActivity(), mClientOptions,
                            appID, zoneIDs.split(","));
                    AdColony.addAdAvailabilityListener(mListener);
                    AdColony.addV4VCListener(mListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        AldeLia.addListener(this);
    }

    @Override
    public void init(Hashtable<String, String> config) {
    }

    @Override
    public void showAds(Hashtable<String, String> arg) {
    }

    @Override
    public void hideAds(Hashtable<String, String> arg) {
    }

    /**
     * Param1 is the zone id, and Param2 chooses V4VC over a plain video. Param3 and Param4 toggle
     * the V4VC confirmation and results dialogs. All four are read before anything is scheduled,
     * so a missing or mistyped key is logged through LogE and no ad is played.
     */
    public void playAds(JSONObject args) {
        try {
            final String zoneID = args.getString("Param1");
            final boolean v4vc = args.getBoolean("Param2");
            final boolean showPrePopup = args.getBoolean("Param3");
            final boolean showPostPopup = args.getBoolean("Param4");

            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (v4vc) playV4vc(zoneID, showPrePopup, showPostPopup);
                    else playVideoAd(zoneID);
                }
            });
        } catch (Exception e) {
            LogE("Exception in show", e);
        }
    }

    private void playVideoAd(String zone_id) {
        AdColonyVideoAd ad = new AdColonyVideoAd(zone_id);
        ad.withListener(mListener);
        ad.show();
    }

    private void playV4vc(String zone_id, boolean showPrePopup, boolean showPostPopup) {
        AdColonyV4VCAd ad = new AdColonyV4VCAd(zone_id);
        ad.withListener(mListener);
        ad.withConfirmationDialog(showPrePopup);
        ad.withResultsDialog(showPostPopup);
        ad.show();
    }

    public String zoneStatusForZone (String zone_id) {
        return AdColony.statusForZone(zone_id);
    }

    public void setCustomID(String id) {
        AdColony.setCustomID(id);
    }

    public String getCustomID() {
        return AdColony.getCustomID();
    }

    public String getUniqueDeviceID(){
        return AdColony.getDeviceID();
    }

    public void cancelAd() {
        AdColony.cancelVideo();
    }

    /**
     * Callers pass transaction, product, quantity, price and currency in that order, while
     * AdColony takes product, transaction, currency and price. Any missing key aborts the whole
     * notification and is logged via LogE.
     */
    public void notifyIAPComplete(JSONObject args) {
        try {
            String transactionID = args.getString("Param1");
            String productID = args.getString("Param2");
            // quantity is required in the arguments but not passed on to AdColony
            args.getInt("Param3");
            double price = args.getDouble("Param4");
            String currencyCode = args.getString("Param5");
            AdColony.notifyIAPComplete(productID, transactionID, currencyCode, price);
        } catch (Exception e) {
            LogE("Exception in notifyIAPComplete", e);
        }
    }

    @Override
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return "2.2.1";
    }

    @Override
    public String getPluginVersion() {
        return "1.0";
    }

    @Override
    public void onStart() {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {
        AdColony.pause();
    }

    @Override
    public void onResume() {
        // Hands the Activity back to AdColony to undo the pause done in onPause.
        AdColony.resume(getActivity());
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
