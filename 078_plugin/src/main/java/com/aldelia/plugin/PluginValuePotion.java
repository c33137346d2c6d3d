/*
 * Wraps the ValuePotion SDK for the plugin layer. configure stores the client ID, secret key and
 * sender ID. init then hands AldeLia.runOnMainThread a Runnable that initialises the SDK, GCM and
 * the listener from those stored fields. The other methods forward interstitial, event, purchase
 * and user-profile calls straight to the SDK. The constructor's context is cast to Activity
 * wherever the SDK needs one, and the PluginListener lifecycle callbacks do nothing.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valuepotion.sdk.ValuePotion;

public class PluginValuePotion implements PluginListener {

    private static final String PLUGIN_LOG_TAG = "PluginValuePotion";

    /**
     * Cast to Activity in init and in both interstitial methods, so a context that is not an
     * Activity throws ClassCastException at those casts.
     */
    private Context mContext;
    private PluginValuePotionListener mListener;
    private String mClientID;
    private String mSecretKey;
    private String mSenderID;

    public PluginValuePotion(Context context) {
        this.mContext = context;
    }

    /**
     * All three values must be non-null. If any is null, the call only logs and leaves the stored
     * values unchanged, so a later init uses whatever was stored before, which is null if no
     * configure call has succeeded.
     */
    public void configure(String clientID, String secretKey, String senderID) {
        if (null == clientID || null == secretKey || null == senderID) {
            Log.d(PLUGIN_LOG_TAG, "configure values error");
            return;
        }
        this.mClientID = clientID;
        this.mSecretKey = secretKey;
        this.mSenderID = senderID;
    }

    /**
     * Call after configure, because the Runnable reads the credential fields when it runs, not
     * when init is called. The listener is created here, before the Runnable, so setListener
     * receives this new instance.
     */
    public void init() {
        mListener = new PluginValuePotionListener();

        // init valuepotion
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ValuePotion.init((Activity)mContext, mClientID, mSecretKey);
                ValuePotion.initGCM((Activity)mContext, mSenderID);
                ValuePotion.getInstance().setListener(mListener);
            }
        });
    }

    public void setTest(boolean needTest) {
        ValuePotion.setTest(needTest);
    }

    public boolean hasCachedInterstitial(String placementName) {
        return ValuePotion.getInstance().hasCachedInterstitial(placementName);
    }

    /**
     * Unlike openInterstitial, this runs on the caller's thread instead of going through
     * runOnMainThread.
     */
    void cacheInterstitial(String placementName) {
        ValuePotion.getInstance().cacheInterstitial((Activity)mContext, placementName);
    }

    /**
     * placementName is final so the anonymous Runnable can capture it.
     */
    void openInterstitial(final String placementName) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ValuePotion.getInstance().openInterstitial((Activity)mContext, placementName);
            }
        });
    }

    void trackEvent(String eventName) {
        ValuePotion.getInstance().trackEvent(eventName);
    }

    void trackEvent(String eventName, double value) {
        ValuePotion.getInstance().trackEvent(eventName, value);
    }

    void trackEvent(String category, String eventName, String eventLabel, double value) {
        ValuePotion.getInstance().trackEvent(category, eventName, eventLabel, value);
    }

    void trackPurchaseEvent(String eventName, double revenueAmount, String currencyType, String receiptID, String productName) {
        ValuePotion.getInstance().trackPurchaseEvent(eventName, revenueAmount, currencyType, receiptID, productName);
    }

    void trackPurchaseEvent(String eventName, double revenueAmount, String currencyType,
                            String receiptID, String productName, String campaignID, String warehouseID) {
        ValuePotion.getInstance().trackPurchaseEvent(eventName, revenueAmount, currencyType,
                receiptID, productName, campaignID, warehouseID);
    }

    /**
     * The widest purchase overload; the two shorter ones forward fewer fields to the matching SDK
     * overloads.
     */
    void trackPurchaseEvent(String category, String eventName, String eventLabel,
                            double revenueAmount, String currencyType, String receiptID,
                            String productName, String campaignID, String warehouseID) {
        ValuePotion.getInstance().trackPurchaseEvent(category, eventName, eventLabel, revenueAmount,
                currencyType, receiptID, productName, campaignID, warehouseID);
    }

    /**
     * These user-profile setters call static SDK methods and do not go through getInstance.
     */
    void setUserId(String userID) {
        ValuePotion.setUserId(userID);
    }

    void setUserServerId(String serverID) {
        ValuePotion.setUserServerId(serverID);
    }

    void setUserBirth(String year) {
        ValuePotion.setUserBirth(year);
    }

    void setUserGender(String gender) {
        ValuePotion.setUserGender(gender);
    }

    void setUserLevel(double lvl) {
        ValuePotion.setUserLevel(lvl);
    }

    void setUserFriends(double friendNum) {
        ValuePotion.setUserFriends(friendNum);
    }

    void setUserAccountType(String accountType) {
        ValuePotion.setUserAccountType(accountType);
    }

    /**
     * The lifecycle hooks are empty, so this class forwards no start, stop, pause, resume or
     * destroy signals to the SDK.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Returns false unconditionally; this class never consumes back presses or activity results.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
