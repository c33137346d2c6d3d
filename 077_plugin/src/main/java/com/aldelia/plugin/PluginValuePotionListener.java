/*
 * Receives ValuePotion SDK callbacks and relays each one to a matching native method. Every
 * handler copies its arguments into final locals, then posts a Runnable through
 * AldeLia.runOnGLThread that makes the native call. The purchase handler first reads fields out of
 * the SDK's purchase object, and the reward handler serialises its reward list. As a result, the
 * native side gets plain strings and ints instead of SDK types. onCompleteConversion is the one
 * callback with no relay.
 */
package com.aldelia.plugin;

import com.valuepotion.sdk.VPPurchase;
import com.valuepotion.sdk.VPReward;
import com.valuepotion.sdk.ValuePotion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginValuePotionListener implements ValuePotion.ValuePotionListener {
	public void onCachedInterstitial(ValuePotion valuePotion, String placementName) {
		// The final copy lets the anonymous Runnable capture the value; the same pattern repeats
		// in each handler below.
		final String finalPlacement = placementName;
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeCachedInterstitial(finalPlacement);
			}
		});
	}

	public void onClosedInterstitial (ValuePotion valuePotion, String placementName) {
		final String finalPlacement = placementName;
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeClosedInterstitial(finalPlacement);
			}
		});
	}

	@Deprecated
	public void onCompleteConversion(ValuePotion valuePotion, String placementName) {
	}

	public void onFailedToCacheInterstitial(ValuePotion valuePotion, String placementName, String error) {
		final String finalPlacement = placementName;
		final String finalError = error;
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeFailedToCacheInterstitial(finalPlacement, finalError);
			}
		});
	}

	public void onFailedToOpenInterstitial(ValuePotion valuePotion, String placementName, String error) {
		final String finalPlacement = placementName;
		final String finalError = error;
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeFailedToOpenInterstitial(finalPlacement,finalError);
			}
		});
	}

	public void onReadyToOpenInterstitial(ValuePotion valuePotion, String placementName) {
		final String finalPlacement = placementName;
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeReadyToOpenInterstitial(finalPlacement);
			}
		});
	}

	public void onRequestedOpen(ValuePotion valuePotion, String targetType, String placementName) {
		// The target type goes first and the placement second, matching the native parameter
		// order.
		final String targetTypeName = targetType;
		final String placementID = placementName;
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeRequestedOpen(targetTypeName, placementID);
			}
		});
	}

	public void onRequestedPurchase(ValuePotion valuePotion, String placementName, VPPurchase vpPurchase) {
		final String finalPlacement = placementName;
		// The purchase fields are read here on the callback thread, so only the copied strings and
		// the int reach the Runnable. By position, the native call receives the placement,
		// purchase name, product ID, quantity, campaign ID and content ID, so reordering these
		// arguments changes what native code reads in each slot.
		final String targetPlacement = vpPurchase.getName();
		final String targetSKU = vpPurchase.getProductId();
		final int targetQuantity = vpPurchase.getQuantity();
		final String placementId = vpPurchase.getCampaignId();
		final String transcationId = vpPurchase.getContentId();

		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeRequestedPurchase(finalPlacement,targetPlacement,targetSKU,targetQuantity,placementId,transcationId);
			}
		});
	}

	public void onRequestedReward(ValuePotion valuePotion,String placementName, ArrayList<VPReward> rewards) {
		final String finalPlacement = placementName;

		// Each reward becomes one object with name and quantity, in list order. For example,
		// rewards gold×100 and gem×5 give
		// [{"name":"gold","quantity":100},{"name":"gem","quantity":5}], and an empty list gives
		// [].
		JSONArray json = new JSONArray();
		JSONObject obj;

		for(int i=0; i<rewards.size(); ++i){
			VPReward r = rewards.get(i);
			obj = new JSONObject();
			try {
				obj.put("name", r.getName());
				obj.put("quantity", r.getQuantity());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			json.put(obj);
		}

		// Serialised before posting, so the native method receives a single string.
		final String jsonStr = json.toString();
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeRequestedReward(finalPlacement,jsonStr);
			}
		});
	}

	/**
	 * Implemented in native code through JNI; each is called from the matching Runnable above, on
	 * the thread that AldeLia.runOnGLThread uses.
	 */
	public native void onNativeRequestedPurchase(String targetPlacement, String targetTitle,String targetSKU,int targetQuantity,String referralCode, String placementId);
	public native void onNativeRequestedReward(String targetPlacement,String jsonStr);
	public native void onNativeRequestedOpen(String targetPlacement, String placementId);
	public native void onNativeCachedInterstitial(String targetPlacement);
	public native void onNativeReadyToOpenInterstitial(String targetPlacement);
	public native void onNativeClosedInterstitial(String targetPlacement);
	public native void onNativeFailedToOpenInterstitial(String targetPlacement,String error);
	public native void onNativeFailedToCacheInterstitial(String targetPlacement,String error);
}
