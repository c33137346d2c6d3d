/*
 * Loads and shows banner, interstitial and rewarded video ads from the Google Mobile Ads SDK,
 * driven by a JSON config whose "ads" object maps names to ad descriptions. nativeInit parses that
 * config into AdInfo records keyed by name and calls cache for the first entry of each type it
 * meets. cache, show and hide post their view work through AldeLia.runOnMainThread. Each type has
 * one current AdInfo and one view or ad object, whose SDK listeners keep is_available up to date
 * and report events to a PluginAdMobListener; isAvailable reads that flag, so show does nothing
 * until a load has finished. Activity lifecycle calls from AldeLia pause, resume and destroy the
 * banner.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class PluginAdMob implements PluginListener
{
	public static final String ADMOB_TAG = "AdMob";

	/**
	 * Keys read from each entry of the config JSON; the three kAdType values are the accepted
	 * "type" strings.
	 */
	static final String kAds = "ads";
	static final String kType = "type";
	static final String kId = "id";
	static final String kAlignment = "alignment";
	static final String kWidth = "width";
	static final String kHeight = "height";
	static final String kTestEnabled = "test";
	static final String kAdTypeBanner = "banner";
	static final String kAdTypeInterstital = "interstitial";
	static final String kAdTypeRewardedVideo = "rewarded_video";

	private static boolean mDebug = false;
	/**
	 * Static, so it is shared by all instances and keeps its last value when a later config omits
	 * the "test" key.
	 */
	private static boolean mTestEnabled = false;

	private Context mContext = null;

	/**
	 * One configured ad, built by nativeInit from a config entry; name is the entry's key in the
	 * "ads" object, and a width or height of zero or less is turned into full width or auto height
	 * by calAdSize.
	 */
	private class AdInfo{
		String name="";
		String type="";
		String ID="";
		String alignment="";
		String mediationName="";
		int width;
		int height;
		/**
		 * Kept up to date by the SDK listeners and read by isAvailable; cache and showImpl both
		 * depend on it.
		 */
		boolean is_available = false;
		boolean is_designed_for_families=false;
		boolean tag_for_child_directed_treatment = false;
	}


	/**
	 * The entry currently loaded for each type; the listeners read its name when reporting events,
	 * so it must be set before any callback for that view can arrive.
	 */
	private AdInfo mCurrBannerAdInfo = null;
	private AdInfo mCurrInterstitialAdInfo = null;
	private AdInfo mCurrRewardedAdInfo = null;

	private PluginAdMobListener mListener = null;

	private AdView mBannerView = null;
	private InterstitialAd mInterstitialView = null;
	private RewardedVideoAd mRewardedVideoAd = null;

	/**
	 * Every valid config entry, keyed by name; the isValid* checks look up the type here.
	 */
	private HashMap<String,AdInfo> mAdInfoMap = null;

	/**
	 * Test device IDs added to every ad request; null means no test devices are added.
	 */
	private String[] mDeviceIds = null;

	/**
	 * The context is cast to Activity whenever views are created, so it must be an Activity.
	 * Registering with AldeLia delivers the lifecycle calls below.
	 */
	public PluginAdMob(Context ctx){
		mContext = ctx;
		mAdInfoMap =  new HashMap<String,AdInfo>();
		AldeLia.addListener(this);
	}

	private Activity getActivity(){
		return (Activity)mContext;
	}

	public void setListener(PluginAdMobListener listener){
		mListener = listener;
	}

	/**
	 * Returns false for a null config or when no entry has a recognised type; otherwise installs a
	 * new listener and starts loading one ad per type.
	 */
	public boolean nativeInit(JSON config){
		if (null == config) {
			AldeliaLog.d(ADMOB_TAG, "config json is null");
			return false;
		}

		// test
		if (!config.get(kTestEnabled).isNull()) {
			mTestEnabled = config.get(kTestEnabled).getBooleanValue();
		}
		// Test mode registers only this device: the emulator ID on an emulator, otherwise the
		// hashed Android ID from generateTestDeviceId.
		if (mTestEnabled){
			mDeviceIds =new  String[1];
			mDeviceIds[0]=generateTestDeviceId();
		}


		String bannerId = null;
		String interstitialId = null;
		String rewardId = null;

		Map<String,JSON> ads = config.get(kAds).getObjectElements();
		for (Map.Entry<String, JSON> entry : ads.entrySet()) {
			String key = entry.getKey();
			JSON value = entry.getValue();
			String adType = value.get(kType).getStringValue();
			// Type matching here ignores case, and entries with any other type are skipped and
			// logged, not stored.
			if (!kAdTypeBanner.equalsIgnoreCase(adType)
			    &&!kAdTypeInterstital.equalsIgnoreCase(adType)
				&&!kAdTypeRewardedVideo.equalsIgnoreCase(adType)) {
				AldeliaLog.d(ADMOB_TAG, "invalid ad type: " + adType);
				continue;
			}
			AdInfo adInfo = new AdInfo();
			adInfo.name = key;

			adInfo.type=value.get(kType).getStringValue();
			adInfo.ID=value.get(kId).getStringValue();
			adInfo.alignment=value.get(kAlignment).getStringValue();
			adInfo.width = value.get(kWidth).getIntValue();
			adInfo.height = value.get(kHeight).getIntValue();
			adInfo.tag_for_child_directed_treatment = value.get("tag_for_child_directed_treatment").getBooleanValue();
			adInfo.is_designed_for_families = value.get("is_designed_for_families").getBooleanValue();
			adInfo.mediationName = value.get("mediation").getStringValue();
			mAdInfoMap.put(key, adInfo);

			// Only the first entry of each type is remembered for caching; later entries of the
			// same type are still stored, so they can be cached by name afterwards.
			if( null==bannerId && kAdTypeBanner.equalsIgnoreCase(adType)){
				bannerId = key;
			}
			else if( null==interstitialId && kAdTypeInterstital.equalsIgnoreCase(adType)){
				interstitialId = key;
			}
			else if( null==rewardId && kAdTypeRewardedVideo.equalsIgnoreCase(adType)){
				rewardId=key;
			}

		}


		if( mAdInfoMap.size() <= 0){
			AldeliaLog.d(ADMOB_TAG, "both banner id and interstitial id are none, at least provide one");
			return false;
		}

		// Replaces any listener set earlier, so setListener has to be called after nativeInit to
		// take effect.
		setListener(new PluginAdMobListener());

		if( null!=bannerId ) cache(bannerId);
		if( null!=interstitialId ) cache(interstitialId);
		if( null!=rewardId ) cache(rewardId);


		 return true;
	}

	/**
	 * Returns at once when the named ad is already loaded; otherwise posts a load that depends on
	 * the name's stored type, and a name with no stored entry falls through every branch and loads
	 * nothing.
	 */
	public void cache(final String name){

		if( isAvailable(name) == true){

			AldeliaLog.d(ADMOB_TAG, String.format("cache name=%s isAvailable, avoid cache again.", name));

			return;
		}

		AldeLia.runOnMainThread(new Runnable(){
			public void run(){
				try {
					if( isValidBannerAd(name)){

						// A new banner replaces the old one: the old view is detached from its
						// parent and destroyed, so createBannerView builds and attaches a fresh
						// AdView.
						if( null != mBannerView){
							ViewGroup parent = (ViewGroup)mBannerView.getParent();
							parent.removeView(mBannerView);
							mBannerView.destroy();
							mBannerView = null;
						}

						// Must be set before createBannerView, which reads its alignment to place
						// the view.
						mCurrBannerAdInfo = mAdInfoMap.get(name);

						createBannerView();


						mBannerView.setAdSize(calAdSize(mCurrBannerAdInfo.width, mCurrBannerAdInfo.height));
						mBannerView.setAdUnitId(mCurrBannerAdInfo.ID);

						AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
						if( mDeviceIds != null) {
							int size = mDeviceIds.length;
							for(int i = 0; i < size; i++){
								adRequestBuilder.addTestDevice(mDeviceIds[i]);
							}
						}
						// The families flag travels as a network extras bundle for the AdMob
						// adapter, while child-directed treatment is a flag on the request itself.
						if( mCurrBannerAdInfo.is_designed_for_families ){
							Bundle extras = new Bundle();
							extras.putBoolean("is_designed_for_families", true);
							adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
						}

						if( mCurrBannerAdInfo.tag_for_child_directed_treatment){
							adRequestBuilder.tagForChildDirectedTreatment(true);
						}

						mBannerView.loadAd(adRequestBuilder.build());


					}
					else if( isValidInterstitialAd(name)){

						mCurrInterstitialAdInfo = mAdInfoMap.get(name);

						createInterstitialView();

						mInterstitialView.setAdUnitId(mCurrInterstitialAdInfo.ID);

						AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
						if(mDeviceIds != null) {
							int size = mDeviceIds.length;
							for(int i = 0; i < size; i++){
								adRequestBuilder.addTestDevice(mDeviceIds[i]);
							}
						}

						if(  mCurrInterstitialAdInfo.is_designed_for_families ){
							Bundle extras = new Bundle();
							extras.putBoolean("is_designed_for_families", true);
							adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class,extras);
						}

						if( mCurrInterstitialAdInfo.tag_for_child_directed_treatment){
							adRequestBuilder.tagForChildDirectedTreatment(true);
						}


						mInterstitialView.loadAd(adRequestBuilder.build());
					}
					else if(isValidRewardedVideo(name)){

						// The listener installed here reads mCurrRewardedAdInfo only when
						// callbacks fire, so assigning it on the next line is early enough.
						createRewardedVideo();

						mCurrRewardedAdInfo = mAdInfoMap.get(name);
						String unitID = mCurrRewardedAdInfo.ID;
						Bundle extras = new Bundle();
						AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
						if( mDeviceIds != null) {
							int size = mDeviceIds.length;
							for(int i = 0; i < size; i++){
								adRequestBuilder.addTestDevice(mDeviceIds[i]);
							}
						}

						// Extras go to the adapter class named by the "mediation" field, mapped
						// through getClassName; an empty name or a class that cannot be found
						// keeps the AdMob adapter.
						Class<? extends MediationAdapter> c=AdMobAdapter.class;
						try {
							if( mCurrRewardedAdInfo.mediationName.length()>0){
								c=(Class<? extends MediationAdapter>) Class.forName(getClassName(mCurrRewardedAdInfo.mediationName));

							}


						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							c=AdMobAdapter.class;
						}

						if( mCurrRewardedAdInfo.is_designed_for_families ){
							extras.putBoolean("is_designed_for_families", true);
							adRequestBuilder.addNetworkExtrasBundle(c, extras);
						}

						if( mCurrRewardedAdInfo.tag_for_child_directed_treatment){
							adRequestBuilder.tagForChildDirectedTreatment(true);
						}


						mRewardedVideoAd.loadAd(unitID, adRequestBuilder.build());
					}

				} catch (Exception e) {
					AldeliaLog.d(ADMOB_TAG,e.toString());
				}
			}
		});

	}

	/**
	 * Prefers the current interstitial, then the current banner; a rewarded video is never picked
	 * here.
	 */
	public void showDefault(){
		if( null != mCurrInterstitialAdInfo){
			show(mCurrInterstitialAdInfo.name);
		}
		else
			if( null!=mCurrBannerAdInfo ){
				show(mCurrBannerAdInfo.name);
			}
			else{
				AldeliaLog.d(ADMOB_TAG, "no activity ad");
			}
	}

	public void show(final String name){
		AldeLia.runOnMainThread(new Runnable(){
			public void run(){
				showImpl(name);
			}
		});

	}

	/**
	 * Returns false when the ad is not loaded or showing throws; a banner is shown by making its
	 * view VISIBLE (0), the other types by calling show on their ad object.
	 */
	public boolean showImpl(String name)
	{
		try {

			if(isAvailable(name)==false)
				return false;

			if( null != mBannerView && isValidBannerAd(name)){
				mBannerView.setVisibility(0);
			}
			else
				if( null!=mInterstitialView && isValidInterstitialAd(name)){
					mInterstitialView.show();
				}
				else
					if( null!=mRewardedVideoAd &&isValidRewardedVideo(name)){
						mRewardedVideoAd.show();
					}

			return true;

		} catch (Exception e) {
			AldeliaLog.d(ADMOB_TAG, e.toString());
			return false;
		}
	}

	/**
	 * Only a banner can be hidden, by setting its view to GONE (8); any other name is just logged.
	 */
	public void hide(final String name){
		AldeLia.runOnMainThread(new Runnable(){
			public void run(){
				try {

					if( null != mBannerView && isValidBannerAd(name)){
						mBannerView.setVisibility(8);
					}else
						AldeliaLog.d(ADMOB_TAG, "unsupport to hide " +name);

				} catch (Exception e) {
					AldeliaLog.d(ADMOB_TAG, e.toString());
				}
			}
		});
	}

	/**
	 * True only when name is the current entry of its type and that entry's is_available is set;
	 * for example, a second banner name that was never cached returns false even if the first
	 * banner is loaded.
	 */
	public boolean isAvailable(String name){

		boolean ret = false;

		if(null!=mCurrBannerAdInfo && mCurrBannerAdInfo.name.equals(name) && isValidBannerAd(name)==true	)
			ret=mCurrBannerAdInfo.is_available;
		else
			if(null!=mCurrInterstitialAdInfo && mCurrInterstitialAdInfo.name.equals(name) && isValidInterstitialAd(name)==true)
			ret=mCurrInterstitialAdInfo.is_available;

			else
				if(isValidRewardedVideo(name)==true && null!=mCurrRewardedAdInfo && mCurrRewardedAdInfo.name.equals(name))
				ret=mCurrRewardedAdInfo.is_available;

		AldeliaLog.d(ADMOB_TAG, "ad " + name +" is available ?"+ret);

		return ret;
	}

	/**
	 * The literal "kGADSimulatorID" selects the SDK's emulator ID; anything else is split on
	 * commas, so "A,B" gives two IDs. The list replaces any earlier one and applies to requests
	 * built by later cache calls.
	 */
	public void setTestDevices(String devices){
			if(devices.equals("kGADSimulatorID"))
			{
				mDeviceIds=new String[1];
				mDeviceIds[0]=AdRequest.DEVICE_ID_EMULATOR;
			}
			else 
				mDeviceIds = devices.split(",");


		int size = mDeviceIds.length;
		for(int i = 0; i < size; i++){
			AldeliaLog.d(ADMOB_TAG, "device "+ i +": "+mDeviceIds[i]);
		}
	}

	/**
	 * Returns -1 when no banner view exists; otherwise the view's current laid-out size in pixels.
	 */
	public int getCurrBannerWidth(){
		if( null != mBannerView )
			return mBannerView.getWidth();
		return -1;
	}

	public  int getCurrBannerHeight(){
		if( null != mBannerView )
			return mBannerView.getHeight();
		return -1;
	}

	/**
	 * Type comparison here is exact and case-sensitive, unlike the matching in nativeInit.
	 */
	private  boolean isValidRewardedVideo(String name){
		AdInfo adInfo = mAdInfoMap.get(name);
		boolean yes = (adInfo!=null && adInfo.type.equals(kAdTypeRewardedVideo));
		return yes;
	}

	private  boolean isValidBannerAd(String name){
		AdInfo adInfo = mAdInfoMap.get(name);
		boolean yes = (adInfo!=null && adInfo.type.equals(kAdTypeBanner));
		return yes;
	}
	public  boolean isValidInterstitialAd(String name){
		AdInfo adInfo = mAdInfoMap.get(name);
		boolean yes = (adInfo!=null && adInfo.type.equals(kAdTypeInterstital));
		return yes;
	}

	/**
	 * Gets the SDK's rewarded video instance for the activity and wires its callbacks to the
	 * listener under the current rewarded entry's name.
	 */
	private void createRewardedVideo(){
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewarded(RewardItem reward)
			{
				mListener.onReward(mCurrRewardedAdInfo.name, reward.getType(), reward.getAmount());

			}

			public void onRewardedVideoAdLeftApplication() {

				mListener.onAdLeftApplication(mCurrRewardedAdInfo.name);

			}


			public void onRewardedVideoAdClosed() {
				// is_available follows the SDK's isLoaded state after each event, so after a video
				// is opened or closed it becomes false until the next load completes.
				mCurrRewardedAdInfo.is_available=mRewardedVideoAd.isLoaded();
				mListener.onAdClosed(mCurrRewardedAdInfo.name);
			}

			public void onRewardedVideoAdFailedToLoad(int errorCode) {
				mCurrRewardedAdInfo.is_available=mRewardedVideoAd.isLoaded();

				String msg = getErrorMsg(errorCode);
				mListener.onAdFailedToLoad(mCurrRewardedAdInfo.name,msg);
			}

			public void onRewardedVideoAdLoaded() {
				mCurrRewardedAdInfo.is_available=mRewardedVideoAd.isLoaded();
				mListener.onAdLoaded(mCurrRewardedAdInfo.name);

			}
			public void onRewardedVideoAdOpened() {
				mCurrRewardedAdInfo.is_available=mRewardedVideoAd.isLoaded();
				mListener.onAdOpened(mCurrRewardedAdInfo.name);

			}

			public void onRewardedVideoStarted() {
			}

		});



	}

	/**
	 * Each call makes a new InterstitialAd; its callbacks refresh is_available from isLoaded
	 * before reporting to the listener.
	 */
	private void createInterstitialView(){
		mInterstitialView = new InterstitialAd(getActivity());
		mInterstitialView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				AldeliaLog.d(ADMOB_TAG, "Interstitial onAdClosed");
				mCurrInterstitialAdInfo.is_available = mInterstitialView.isLoaded();
				mListener.onAdClosed(mCurrInterstitialAdInfo.name);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String msg = getErrorMsg(errorCode);
				AldeliaLog.d(ADMOB_TAG, "Interstitial onAdFailedToLoad " + msg);
				mCurrInterstitialAdInfo.is_available = mInterstitialView.isLoaded();
				mListener.onAdFailedToLoad(mCurrInterstitialAdInfo.name,msg);
			}

			@Override
			public void onAdLeftApplication() {
				AldeliaLog.d(ADMOB_TAG, "Interstitial onAdLeftApplication");
				mCurrInterstitialAdInfo.is_available = mInterstitialView.isLoaded();
				mListener.onAdLeftApplication(mCurrInterstitialAdInfo.name);
			}

			@Override
			public void onAdLoaded() {
				AldeliaLog.d(ADMOB_TAG, "Interstitial onAdLoaded");
				mCurrInterstitialAdInfo.is_available = mInterstitialView.isLoaded();
				mListener.onAdLoaded(mCurrInterstitialAdInfo.name);

			}

			@Override
			public void onAdOpened() {
				AldeliaLog.d(ADMOB_TAG, "Interstitial onAdOpened");
				mCurrInterstitialAdInfo.is_available = mInterstitialView.isLoaded();
				mListener.onAdOpened(mCurrInterstitialAdInfo.name);
			}
		});
	}

	/**
	 * Creates the view, hidden, only when none exists, but attaches it to the activity on every
	 * call.
	 */
	private void createBannerView(){

		if( null == mBannerView){
			mBannerView = new AdView(getActivity());
			mBannerView.setVisibility(8);
			mBannerView.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					AldeliaLog.d(ADMOB_TAG, "onAdClosed");
					mListener.onAdClosed(mCurrBannerAdInfo.name);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					String msg = getErrorMsg(errorCode);
					AldeliaLog.d(ADMOB_TAG, "onAdFailedToLoad " + msg);
					mListener.onAdFailedToLoad(mCurrBannerAdInfo.name,msg);
				}

				@Override
				public void onAdLeftApplication() {
					AldeliaLog.d(ADMOB_TAG, "onAdLeftApplication");
					mListener.onAdLeftApplication(mCurrBannerAdInfo.name);
				}

				@Override
				public void onAdLoaded() {
					AldeliaLog.d(ADMOB_TAG, "onAdLoaded");
					// Banner availability is set true on a successful load; other banner callbacks
					// only forward the event.
					mCurrBannerAdInfo.is_available = true;
					mListener.onAdLoaded(mCurrBannerAdInfo.name);

				}

				@Override
				public void onAdOpened() {
					AldeliaLog.d(ADMOB_TAG, "onAdOpened");
					mListener.onAdOpened(mCurrBannerAdInfo.name);
				}
			});
		}

		addToRootView(getActivity(), mBannerView, mCurrBannerAdInfo.alignment);
	}


	/**
	 * Maps the four known AdRequest error codes to their constant names; any other code yields
	 * "UNKNOW ERROR".
	 */
	private String getErrorMsg(int errorCode){
		switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				return "ERROR_CODE_INTERNAL_ERROR";
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				return "ERROR_CODE_INVALID_REQUEST";
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				return "ERROR_CODE_NETWORK_ERROR";
			case AdRequest.ERROR_CODE_NO_FILL:
				return "ERROR_CODE_NO_FILL";
			default:
				return "UNKNOW ERROR";
		}
	}

	/**
	 * Non-positive sizes select the SDK's full-width and auto-height values; for example (0, 50)
	 * becomes full width by 50.
	 */
	private AdSize calAdSize(int w, int h){
		if( w <= 0) w = AdSize.FULL_WIDTH;
		if( h <= 0) h = AdSize.AUTO_HEIGHT;
		return new AdSize(w, h);
	}


	/**
	 * Matches any product name containing "sdk", since both underscores are optional; for example
	 * "sdk_gphone_x86" matches.
	 */
	private boolean isAndroidSimulator() {
		return Build.PRODUCT.matches(".*_?sdk_?.*");
	}

	private String generateTestDeviceId() {
		String deviceId = null;

		if( isAndroidSimulator()) {
			deviceId = AdRequest.DEVICE_ID_EMULATOR;
		} else {
			// On a device the ID is the upper-case MD5 hex of the Android ID.
			String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			deviceId = MD5(androidId).toUpperCase();
		}

		return deviceId;
	}

	private String MD5(String md5) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(md5.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing 0x100 forces three hex digits so the substring keeps two with a leading
				// zero; for example byte 0x0A gives "10a", then "0a".
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		// Reached only when MD5 is not available, and then returns null.
		return null;
	}

	/**
	 * Each call adds a new full-screen RelativeLayout over the activity's content and places the
	 * banner in it by alignment; an unknown or null alignment falls back to top centre, as "top"
	 * does.
	 */
	private static void addToRootView(Activity activity, View bannerAd, String alignment) {
		RelativeLayout layout = new RelativeLayout(activity);
		activity.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if( "top".equalsIgnoreCase(alignment)) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		} else if( "bottom".equalsIgnoreCase(alignment)) {

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		} else if( "right".equalsIgnoreCase(alignment)) {

			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);

		} else if( "left".equalsIgnoreCase(alignment)) {

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);

		} else if( "center".equalsIgnoreCase(alignment)) {

			params.addRule(RelativeLayout.CENTER_IN_PARENT);

		} else if( "top_left".equalsIgnoreCase(alignment) || "left_top".equalsIgnoreCase(alignment)) {

			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		} else if( "top_right".equalsIgnoreCase(alignment) || "right_top".equalsIgnoreCase(alignment)) {

			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		} else if( "bottom_left".equalsIgnoreCase(alignment) || "left_bottom".equalsIgnoreCase(alignment)) {

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		} else if( "bottom_right".equalsIgnoreCase(alignment) || "right_bottom".equalsIgnoreCase(alignment)) {

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		else {

			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}

		layout.addView(bannerAd, params);
		layout.setFocusable(false);
	}

	/**
	 * Two short names are mapped to adapter class names; any other value is used as the fully
	 * qualified class name.
	 */
	private String getClassName(String mediationName){
		if (mediationName.equalsIgnoreCase("chartboost")){
			return "com.google.ads.mediation.chartboost.ChartboostAdapter";
		}
		else if (mediationName.equalsIgnoreCase("adcolony")){
			return "com.jirbo.adcolony.AdColonyAdapter";
		}
		else{
			return mediationName;
		}
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	/**
	 * Resumes the banner when one exists; rewarded video gets no call here.
	 */
	@Override
	public void onResume() {

		if( null != mBannerView){
			mBannerView.resume();
		}

		if(null!=mRewardedVideoAd)
		{
		}
	}

	/**
	 * Pauses the banner when one exists, mirroring onResume.
	 */
	@Override
	public void onPause() {

		if( null != mBannerView){
			mBannerView.pause();
		}

		if(null!=mRewardedVideoAd)
		{
		}

	}

	/**
	 * Destroys the banner view if one was created; interstitial and rewarded objects are left
	 * alone.
	 */
	@Override
	public void onDestroy() {
			if( null != mBannerView){
				mBannerView.destroy();
			}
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
