/*
 * Wraps the ValuePotion SDK for the plugin layer: configure stores the client ID, secret key and
 * sender ID, and init then starts the SDK with them and attaches a PluginValuePotionListener. The
 * remaining methods forward interstitial, event-tracking and user-profile calls straight to the
 * SDK. SDK startup and opening an interstitial are posted through AldeLia.runOnMainThread, while
 * the other calls run on the caller's thread. The stored Context is cast to Activity wherever the
 * SDK needs one, so it must be an Activity.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valuepotion.sdk.ValuePotion;

public class PluginValuePotion implements PluginListener {
	private static final String PLUGIN_LOG_TAG = "ValuePotion";
	/**
	 * Cast to Activity in init, cacheInterstitial and openInterstitial; a context that is not an
	 * Activity makes those calls throw ClassCastException.
	 */
	private Context mContext;
	private String mClientID;
	private String mSecretKey;
	private String mSenderID;

	private PluginValuePotionListener mListener;

	public PluginValuePotion(Context context) {
		mContext = context;
	}

	public void configure(String cID, String sk, String senderID) {
		// All three values must be given together; if any is null the call only logs and keeps the
		// earlier values, which stay null if configure never succeeded, and init would then pass
		// those nulls to the SDK.
		if (null == cID || null == sk || null == senderID) {
			AldeliaLog.d(PLUGIN_LOG_TAG, "configure values error");
			return;
		}

		mClientID = cID;
		mSecretKey = sk;
		mSenderID = senderID;
	}

	public void init() {
		// Assigned before the runnable is posted, so the field is already set when the runnable
		// reads it.
		mListener = new PluginValuePotionListener();

		AldeLia.runOnMainThread (new Runnable() {
			@Override
			public void run() {
				// The credentials go in first, then GCM registration with the sender ID, then the
				// listener that relays SDK callbacks to native code.
				ValuePotion.init((Activity)mContext, mClientID, mSecretKey);
				ValuePotion.initGCM((Activity)mContext, mSenderID);
				ValuePotion.getInstance().setListener(mListener);
			}
		});
	}

	public void setTest(boolean test) {
		ValuePotion.setTest(test);
	}

	public boolean hasCachedInterstitial(String placementName) {
		return ValuePotion.getInstance().hasCachedInterstitial(placementName);
	}

	/**
	 * Unlike openInterstitial, caching is not posted and runs on whichever thread calls it.
	 */
	void cacheInterstitial(String placementName) {
		ValuePotion.getInstance().cacheInterstitial((Activity) mContext, placementName);
	}

	void openInterstitial(final String placementName) {
		// Copied into a final local so the anonymous Runnable can capture it.
		final String finalPlacement = placementName;
		AldeLia.runOnMainThread (new Runnable() {
			@Override
			public void run() {
				ValuePotion.getInstance().openInterstitial((Activity) mContext, finalPlacement);
			}
		});

	}

	/**
	 * This method and the tracking and user setters below pass their arguments through unchanged;
	 * none of them validates or converts anything here.
	 */
	void trackEvent(String eventName) {
		ValuePotion.getInstance().trackEvent(eventName);
	}
	void trackEvent(String eventName, double revenueAmount) {
		ValuePotion.getInstance().trackEvent(eventName, revenueAmount);
	}
	void trackEvent(String category, String eventName, String description, double revenueAmount) {
		ValuePotion.getInstance().trackEvent(category, eventName, description, revenueAmount);

	}

	void trackPurchaseEvent(String eventName, double purchasePrice, String itemName, String itemCategory, String itemDescription) {
		ValuePotion.getInstance().trackPurchaseEvent(eventName, purchasePrice, itemName, itemCategory, itemDescription);
	}

	void trackPurchaseEvent(String eventName, double purchasePrice, String itemName, String itemCategory, String itemDescription, String currency, String receiptId) {
		ValuePotion.getInstance().trackPurchaseEvent(eventName, purchasePrice, itemName, itemCategory, itemDescription, currency, receiptId);
	}

	void trackPurchaseEvent(String category, String eventName, String description, double purchasePrice, String currency, String itemName, String itemCategory,String itemDescription, String receiptId) {
		ValuePotion.getInstance().trackPurchaseEvent(category,eventName,description,purchasePrice,currency,itemName,itemCategory,itemDescription,receiptId);

	}

	void setUserId(String userID) {
		ValuePotion.setUserId(userID);
	}

	void setUserServerId(String userServerID) {
		ValuePotion.setUserServerId(userServerID);
	}
	void setUserBirth(String userBirth) {
		ValuePotion.setUserBirth(userBirth);
	}
	void setUserGender(String userGender) {
		ValuePotion.setUserGender(userGender);
	}
	void setUserLevel(double userLevel) {
		ValuePotion.setUserLevel(userLevel);
	}
	void setUserFriends(double userFriends) {
		ValuePotion.setUserFriends(userFriends);
	}
	void setUserAccountType(String accountType) {
		ValuePotion.setUserAccountType(accountType);
	}

	/**
	 * The lifecycle hooks are empty, and onBackPressed and onActivityResult return false without
	 * acting, so Activity events never reach the SDK through this class.
	 */
	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
