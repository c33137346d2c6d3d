/*
 * Wraps the Google Mobile Ads banner and interstitial for named ad slots. nativeInit reads the
 * slot definitions into mAdInfoMap. cache then builds and loads the view for one slot on the main
 * thread, making it the current banner or interstitial, and show and hide act on that current
 * view. SDK callbacks update the slot's is_available flag and are passed on to mListener. The
 * banner's pause, resume and destroy calls come through the PluginListener overrides at the end of
 * the class.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

public class PluginAdMob implements PluginListener {

	private final static String PLUGIN_LOG_TAG = "PluginAdMob";

	static final String kAds = "ads";
	static final String kType = "type";
	static final String kId = "id";
	static final String kAlignment = "alignment";
	static final String kWidth = "width";
	static final String kHeight = "height";

	static final String kAdTypeBanner = "banner";
	static final String kAdTypeInterstital = "interstitial";

	/**
	 * LogD writes only while this is true. The null-config message in nativeInit calls Log.d
	 * directly, so it is written regardless.
	 */
	private static boolean mDebug = false;
	private Context mContext = null;

	/**
	 * One configured slot, keyed by its config name. A width or height of zero or less is turned
	 * into full width or automatic height by calAdSize, and is_available turns true once the SDK
	 * reports a load.
	 */
	private class AdInfo {
		String name = "";
		String type = "";
		String ID = "";
		String alignment = "";
		int width;
		int height;
		boolean is_available = false;
	};
	

	/**
	 * Holds the slot last passed to cache for each kind. Its name is what showDefault and
	 * isAvailable check and what the banner callbacks report.
	 */
	private AdInfo mCurrBannerAdInfo = null;
	private AdInfo mCurrInterstitialAdInfo = null;
	private PluginAdMobListener mListener = null;

	private AdView mBannerView = null;
	private InterstitialAd mInterstitialView = null;
	private HashMap<String, AdInfo> mAdInfoMap = null; //<name,AdInfo>

	/**
	 * Null until setTestDevices runs. Each cache request adds every entry as a test device.
	 */
	private String[] mDeviceIds = null;

	protected static void LogD(String msg) {
		if (mDebug) {
			Log.d(PLUGIN_LOG_TAG, msg);
		}
	}

	public PluginAdMob(Context ctx) {
		mContext = ctx;
		mAdInfoMap = new HashMap<String, AdInfo>();
		// Registers this instance with AldeLia as a PluginListener, so the lifecycle overrides at
		// the end of the class can be reached from there.
		AldeLia.addListener(this);
	}

	/**
	 * The constructor's Context is cast here, so creating a view or laying one out needs an
	 * Activity context.
	 */
	private Activity getActivity() {
		return (Activity) mContext;
	}

	public void setListener(PluginAdMobListener listener) {
		mListener = listener;
	}

	/**
	 * Each entry under "ads" whose type is banner or interstitial, in any case, becomes an AdInfo,
	 * and other entries are logged and dropped. Returns false on a null config or when no slot is
	 * in the map. In both cases the default listener and the test devices are left unset.
	 */
	public boolean nativeInit(JSON config) {
		if (null == config) {
			Log.d(PLUGIN_LOG_TAG, "config json is null");
			return false;
		}

		// parse ads
		Map<String, JSON> jsonAds;
		jsonAds = config.get(kAds).getObjectElements();
		for (Map.Entry<String, JSON> jsonEntry : jsonAds.entrySet()) {
			String name = jsonEntry.getKey();
			JSON value = jsonEntry.getValue();
			String adType = value.get(kType).getStringValue();
			if (kAdTypeBanner.equalsIgnoreCase(adType)
					|| kAdTypeInterstital.equalsIgnoreCase(adType)) {
				AdInfo adInfo = new AdInfo();
				adInfo.name = name;
				adInfo.type = value.get(kType).getStringValue();
				adInfo.ID = value.get(kId).getStringValue();
				adInfo.alignment = value.get(kAlignment).getStringValue();
				adInfo.width = value.get(kWidth).getIntValue();
				adInfo.height = value.get(kHeight).getIntValue();
				mAdInfoMap.put(name, adInfo);
			} else {
				LogD("invalid ad type: " + adType);
			}
		}

		// The map is not cleared on entry, so slots from an earlier nativeInit call still count
		// toward this size.
		if (mAdInfoMap.size() <= 0) {
			LogD("both banner id and interstitial id are none, at least provide one");
			return false;
		}

		// Installs the listener that forwards events to the native side. A caller that wants other
		// handling must call setListener after this method.
		setListener(new PluginAdMobListener());

		String test_devices = config.get("testdevice").getStringValue();
		// An empty string leaves mDeviceIds as it was, instead of being split into one empty id.
		if (!test_devices.equals("")) {
			setTestDevices(test_devices);
		}

		return true;
	}

	/**
	 * Returns early for a slot that is already loaded. Otherwise, on the main thread, it replaces
	 * the current banner or interstitial with a fresh view for this slot and starts loading it. A
	 * name that matches no slot does nothing, and exceptions are caught and logged.
	 */
	public void cache(final String name) {
		
		LogD("cache ad " + name);
		
		if(isAvailable(name)) {
			LogD(String.format("cache name=%s isAvailable, avoid cache again.", name));
			return;
		}
		
		AldeLia.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isValidBannerAd(name)) {
						// The old banner is detached and destroyed first, so createBannerView
						// always builds a new AdView and only one banner is attached at a time.
						if (null != mBannerView) {
							ViewGroup parent = (ViewGroup) mBannerView
									.getParent();
							parent.removeView(mBannerView);
							mBannerView.destroy();
							mBannerView = null;
						}
						// Assigned before createBannerView, which reads the alignment and whose
						// listener reports this slot's name.
						mCurrBannerAdInfo = mAdInfoMap.get(name);
						createBannerView();
						mBannerView
								.setAdSize(calAdSize(mCurrBannerAdInfo.width,
										mCurrBannerAdInfo.height));
						mBannerView.setAdUnitId(mCurrBannerAdInfo.ID);
						AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

						// add test device to request
						if (mDeviceIds != null) {
							int size = mDeviceIds.length;
							for (int i = 0; i < size; ++i) {
								adRequestBuilder.addTestDevice(mDeviceIds[i]);
							}
						}
						mBannerView.loadAd(adRequestBuilder.build());
					} else if (isValidInterstitialAd(name)) {
						// Assigned before createInterstitialView, whose listener captures this
						// AdInfo.
						mCurrInterstitialAdInfo = mAdInfoMap.get(name);
						createInterstitialView();
						mInterstitialView
								.setAdUnitId(mCurrInterstitialAdInfo.ID);

						AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
						// add test device to iterstial
						if (mDeviceIds != null) {
							int size = mDeviceIds.length;
							for (int i = 0; i < size; ++i) {
								adRequestBuilder.addTestDevice(mDeviceIds[i]);
							}
						}

						mInterstitialView
								.loadAd(adRequestBuilder.build());
					}
				} catch (Exception e) {
					LogD(e.toString());
				}

			}
		});
	}

	/**
	 * Prefers the current interstitial over the current banner, and only logs if cache has chosen
	 * neither.
	 */
	public void showDefault() {
		if (mCurrInterstitialAdInfo != null) {
			show(mCurrInterstitialAdInfo.name);
		} else if (mCurrBannerAdInfo != null) {
			show(mCurrBannerAdInfo.name);
		} else {
			LogD("no activity ad");
		}
	}

	/**
	 * Acts only when isAvailable confirms the slot is current and loaded: a banner is made visible
	 * and an interstitial is shown full screen. A call made before the load finishes is dropped
	 * without any callback.
	 */
	public void show(final String name) {
		AldeLia.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isAvailable(name)) {
						// show only when ad is valid
						if (mBannerView != null && isValidBannerAd(name)) {
							mBannerView.setVisibility(View.VISIBLE);
						}
						if (mInterstitialView != null
								&& isValidInterstitialAd(name)) {
							mInterstitialView.show();
						}
					}
				} catch (Exception e) {
					LogD(e.toString());
				}
			}
		});
	}

	/**
	 * Only banners can be hidden, which sets them GONE. Interstitials and unknown names are only
	 * logged.
	 */
	public void hide(final String name) {
		AldeLia.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mBannerView != null && isValidBannerAd(name)) { // support banner
						mBannerView.setVisibility(View.GONE);
					}
					else {
						LogD("unsupport to hide " + name);
					}
					// not supported, interstitial is full-screen ad
				} catch (Exception e) {
					LogD(e.toString());
				}
			}
		});
	}

	/**
	 * True only when name is the current banner or interstitial slot and its is_available flag is
	 * set. Any other slot answers false, even one defined in the config.
	 */
	public boolean isAvailable(final String name) {

		boolean ret = false;
		if (mCurrBannerAdInfo != null && mCurrBannerAdInfo.name.equals(name)
				&& isValidBannerAd(name)) {
			ret = mCurrBannerAdInfo.is_available;
		} else if (mCurrInterstitialAdInfo != null
				&& mCurrInterstitialAdInfo.name.equals(name)
				&& isValidInterstitialAd(name)) {
			ret = mCurrInterstitialAdInfo.is_available;
		}

		LogD("ad " + name + " is available ?" + ret);
		return ret;
	}

	/**
	 * The special token selects the emulator id alone. Anything else is split on commas, so "a,b"
	 * gives the ids a and b, and spaces stay part of an id.
	 */
	public void setTestDevices(String devices) {
		if (devices.equals("kGADSimulatorID")) {
			mDeviceIds = new String[1];
			mDeviceIds[0] = AdRequest.DEVICE_ID_EMULATOR;
		} else {
			String separatorStr = ",";
			mDeviceIds = devices.split(separatorStr);
		}

		int size = mDeviceIds.length;
		for (int i = 0; i < size; ++i) {
			LogD("device " + i + ": " + mDeviceIds[i]);
		}
	}

	
	
	/**
	 * Looks the name up in mAdInfoMap and compares the stored type exactly with the banner
	 * constant.
	 */
	private boolean isValidBannerAd(String name) {
		// check for name and type
		AdInfo adInfo = mAdInfoMap.get(name);
		boolean yes = adInfo != null && adInfo.type.equals(kAdTypeBanner);
		return yes;
	}

	private boolean isValidInterstitialAd(String name) {
		// check for name and type
		AdInfo adInfo = mAdInfoMap.get(name);
		boolean yes = adInfo != null && adInfo.type.equals(kAdTypeInterstital);
		return yes;
	}
	
	
	/**
	 * Each interstitial gets its own listener, which holds final copies of the view and the slot.
	 * Callbacks from a replaced interstitial therefore still update the slot it was loaded for.
	 * Every callback refreshes is_available from isLoaded, so the flag follows whether that view
	 * still holds a loaded ad.
	 */
	private void createInterstitialView() {
		// Create the interstitial
		final InterstitialAd interstitialView = new InterstitialAd(getActivity());
		final AdInfo adInfo = mCurrInterstitialAdInfo;
		mInterstitialView = interstitialView;
		// Create ad listener
		mInterstitialView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				LogD("Interstitial onAdClosed");
				adInfo.is_available = interstitialView
						.isLoaded();
				mListener.onAdClosed(adInfo.name);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String msg = getErrorMsg(errorCode);
				LogD("Interstitial onAdFailedToLoad " + msg);
				adInfo.is_available = interstitialView
						.isLoaded();
				mListener.onAdFailedToLoad(adInfo.name, msg);
			}

			@Override
			public void onAdLeftApplication() {
				LogD("Interstitial onAdLeftApplication");
				adInfo.is_available = interstitialView
						.isLoaded();
				mListener.onAdLeftApplication(adInfo.name);
			}

			@Override
			public void onAdLoaded() {
				LogD("Interstitial onAdLoaded");
				adInfo.is_available = interstitialView
						.isLoaded();
				mListener.onAdLoaded(adInfo.name);
			}

			@Override
			public void onAdOpened() {
				LogD("Interstitial onAdOpened");
				adInfo.is_available = interstitialView
						.isLoaded();
				mListener.onAdOpened(adInfo.name);
			}
		});
	}

	/**
	 * Creates the view hidden, with a listener that reads mCurrBannerAdInfo at callback time, and
	 * then always adds it to a new overlay on the activity.
	 */
	private void createBannerView() {
		if (mBannerView == null) {
			mBannerView = new AdView(getActivity());
			mBannerView.setVisibility(View.GONE);
			mBannerView.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					LogD("onAdClosed");
					mListener.onAdClosed(mCurrBannerAdInfo.name);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					String msg = getErrorMsg(errorCode);
					LogD("onAdFailedToLoad " + msg);
					mListener.onAdFailedToLoad(mCurrBannerAdInfo.name, msg);
				}

				@Override
				public void onAdLeftApplication() {
					LogD("onAdLeftApplication");
					mListener.onAdLeftApplication(mCurrBannerAdInfo.name);
				}

				@Override
				public void onAdLoaded() {
					LogD("onAdLoaded");
					// This is the only place where a banner slot's availability flag changes.
					mCurrBannerAdInfo.is_available = true;
					mListener.onAdLoaded(mCurrBannerAdInfo.name);
				}

				@Override
				public void onAdOpened() {
					LogD("onAdOpened");
					mListener.onAdOpened(mCurrBannerAdInfo.name);
				}
			});
		}
		addToRootView(getActivity(), mBannerView, mCurrBannerAdInfo.alignment);
	}

	/**
	 * Maps the SDK load error codes to the names of their constants. Any other code gives "UNKNOW
	 * ERROR".
	 */
	private String getErrorMsg(int errorCode) {
		String msg = "UNKNOW ERROR";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			msg = "ERROR_CODE_INTERNAL_ERROR";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			msg = "ERROR_CODE_INVALID_REQUEST";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			msg = "ERROR_CODE_NETWORK_ERROR";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			msg = "ERROR_CODE_NO_FILL";
			break;
		}
		return msg;
	}

	/**
	 * Non-positive sizes fall back to the SDK's full-width and automatic-height markers. For
	 * example, 320 by 0 becomes new AdSize(320, AdSize.AUTO_HEIGHT).
	 */
	private AdSize calAdSize(int width, int height) {

		if (width <= 0) {
			width = AdSize.FULL_WIDTH;
		}
		if (height <= 0) {
			height = AdSize.AUTO_HEIGHT;
		}

		return new AdSize(width, height);
	}

	/**
	 * Adds a full-screen RelativeLayout over the activity content and places the banner in it by
	 * alignment, matched case-insensitively. Corner names accept either word order, so top_left
	 * and left_top are the same. Unrecognised or empty values fall back to top-centre.
	 */
	private static void addToRootView(Activity activity, View bannerAd,
			String alignment) {
		RelativeLayout layout = new RelativeLayout(activity);
		activity.addContentView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if ("top".equalsIgnoreCase(alignment)) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if ("bottom".equalsIgnoreCase(alignment)) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if ("right".equalsIgnoreCase(alignment)) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		} else if ("left".equalsIgnoreCase(alignment)) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		} else if ("center".equalsIgnoreCase(alignment)) {
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else if ("top_left".equalsIgnoreCase(alignment)
				|| "left_top".equalsIgnoreCase(alignment)) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if ("top_right".equalsIgnoreCase(alignment)
				|| "right_top".equalsIgnoreCase(alignment)) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if ("bottom_left".equalsIgnoreCase(alignment)
				|| "left_bottom".equalsIgnoreCase(alignment)) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if ("bottom_right".equalsIgnoreCase(alignment)
				|| "right_bottom".equalsIgnoreCase(alignment)) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {// default to top-center
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		layout.addView(bannerAd, params);

		layout.setFocusable(false);
	}

	@Override
	public void onStart() {
		// dummy

	}

	@Override
	public void onStop() {
		// dummy

	}

	/**
	 * The lifecycle hooks act only on the banner. The interstitial gets no pause, resume or
	 * destroy call here.
	 */
	@Override
	public void onResume() {
		if (mBannerView != null) {
			mBannerView.resume();
		}
	}

	@Override
	public void onPause() {
		if (mBannerView != null) {
			mBannerView.pause();
		}
	}

	@Override
	public void onDestroy() {
		if (mBannerView != null) {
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
