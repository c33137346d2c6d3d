/*
 * Connects the engine's IAP, achievement and leaderboard interfaces to the PSGN SDK and to an
 * IabHelper billing helper. init parses the item table, then on the main thread configures PSGN
 * and creates the helper. When helper setup succeeds it sets mInit and immediately calls
 * requestProducts. A purchase runs launchPurchaseFlow; a consumable is then consumed before
 * success is reported, while a non-consumable reports at once. Results reach IAPWrapper with codes
 * 0 success, 1 failure, 2 cancel, 3 restore and 4 timeout, and mCurrItem/mCurrItemType carry the
 * pending purchase from purchase to its listeners until an onPurchase* method resets them.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;

import com.playphone.psgn.PSGN;
import com.playphone.psgn.PSGNConst;
import com.playphone.psgn.PSGNHandler;
import com.aldelia.plugin.playphoneutil.iap.IabHelper;
import com.aldelia.plugin.playphoneutil.iap.IabResult;
import com.aldelia.plugin.playphoneutil.iap.Inventory;
import com.aldelia.plugin.playphoneutil.iap.Purchase;
import com.aldelia.plugin.playphoneutil.iap.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AldeLiaPlayphone implements InterfaceIAP, InterfaceAchievement, InterfaceLeaderboard, PluginListener {

	// Debug
	final static String TAG = "AldeLia Playphone";
	/**
	 * Created in initWithKey and set to null in onDestroy; the inventory listener checks for null
	 * so it can drop results that arrive after disposal.
	 */
	IabHelper mHelper;
	static boolean bDebug = false;
	final static int RC_REQUEST = 10001; // arbitrary request code for the purchase.
	/**
	 * Static, so once any instance has run init, init on any other instance returns immediately.
	 */
	static boolean hasInit = false;
	Context mContext;
	/**
	 * Static and overwritten by every constructor, so the static callbacks report on behalf of the
	 * most recently constructed instance.
	 */
	static InterfaceIAP mAdapter;
	private static final String ERR_NETWORK = "Network Unreachable";
	private static final String ERR_INIT = "Playphone IAB hasn't been initilized.";

	/**
	 * Non-empty only while a requestProducts query is pending; the inventory listener uses it to
	 * tell a product request from other queries and clears it after reporting once.
	 */
	private String mQueryProducts = "";
	/**
	 * Billing response code that the purchase listener treats as "already owned", prompting it to
	 * consume the leftover consumable instead of failing.
	 */
	private static final int IAP_ALREADY_OWNED = 7;
	final static String GOOGLE_APP_KEY = "key";
	final static String PLAYPHONE_SECRET_KEY = "skey";
	private String _productList;
	/**
	 * Becomes true only when helper setup succeeds; requestProducts, purchase and restorePurchase
	 * refuse to run before that.
	 */
	private boolean mInit = false;

	private static final int CONSUMABLE     = 0;
	private static final int NON_CONSUMABLE = 1;

	private String mCurrItem = "";
	private int mCurrItemType = CONSUMABLE;
	/**
	 * Keyed by product id and filled by init; the purchase listener reads it to find the type of
	 * mCurrItem.
	 */
	private Map<String, PlayphoneIapItem> mItems = new HashMap<String, PlayphoneIapItem>();
	/**
	 * Inventory from the last successful query; the purchase listener takes an owned purchase from
	 * it to consume.
	 */
	private Inventory mInventory;

	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		// Unlike LogD, errors are logged whether or not bDebug is set.
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(TAG, msg);
		}
	}

	public AldeLiaPlayphone(Context context) {
		mContext = context;
		mAdapter = this;
	}

	private Context getContext() {
		return mContext;
	}

	private Activity getActivity() {
		// Casts the constructor's context, so the plugin must be built with an Activity, or the
		// PSGN calls and launchPurchaseFlow throw ClassCastException.
		return (Activity) mContext;
	}

	@Override
	public void init(Map<String, String> info, String productsStringDef) {

		LogD("init Playphone IAP ");

		if (hasInit) {
			return;
		}
		hasInit = true;
		_productList = productsStringDef;

		try {
			// "items" holds a JSON object keyed by item name, each value having "id" and an
			// optional "type"; for example {"gems":{"id":"gem_pack","type":"non-consumable"}}
			// yields NON_CONSUMABLE because the type starts with "non", and any other or missing
			// type is consumable. A parse error ends the loop, keeping the items already added,
			// and init continues.
			JSONObject item_data = new JSONObject(info.get("items"));
			for (int i = 0; i < item_data.names().length(); ++i) {

				PlayphoneIapItem item = new PlayphoneIapItem();
				item.name             = item_data.names().getString(i);

				JSONObject obj  = item_data.getJSONObject(item.name);

				item.productId = obj.getString("id");
				if (obj.has("type") ) {
					String type_str = obj.getString("type");

					if ( type_str.startsWith("non") ) {
						item.type = NON_CONSUMABLE;
					} else {
						item.type = CONSUMABLE;
					}
				} else {
					item.type = CONSUMABLE;
				}

				// A repeated product id replaces the earlier entry.
				mItems.put(item.productId, item);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			final String appKey = info.get(GOOGLE_APP_KEY);
			final String secretKey = info.get(PLAYPHONE_SECRET_KEY);

			// Both SDKs start on the main thread, with PSGN configured before the billing helper
			// is created.
			AldeLia.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					initPlayphone(secretKey);
					initWithKey(appKey);
				}
			});

		} catch (Exception e) {
			LogE("Invalid Playphone IAB Key", e);
		}
	}

	@Override
	public void requestProducts() {
		LogD("Requesting Products: '" + _productList + "'");

		// Each early failure is reported through onRequestResult with code 1 and empty data.
		if (!mInit) {
			onRequestResult(1, ERR_INIT, "");
			return;
		}

		if (!networkReachable()) {
			onRequestResult(1, ERR_NETWORK, "");
			return;
		}

		// The list is split on commas without trimming: "a,b" queries "a" and "b", while "a, b"
		// queries " b".
		final List<String> moreSkus = Arrays.asList(_productList.split(","));
		mQueryProducts = _productList;

		AldeLia.runOnMainThread(new Runnable() {
			public void run() {
				try {
					mHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
				} catch (IllegalStateException ex) {
					LogD("Please retry in a few seconds.");
					mHelper.flagEndAsync();
				}
			}
		});

	}

	@Override
	public void purchase(String productId, int type) {
		LogD("payForProduct invoked " + productId);

		if (!mInit) {
			onPayResult(1, ERR_INIT);
			return;
		}

		if (!networkReachable()) {
			onPayResult(1, ERR_NETWORK);
			return;
		}

		// Remembered for the purchase listener; the caller's type, not the one stored in mItems,
		// decides whether the purchase is consumed.
		mCurrItem     = productId;
		mCurrItemType = type;

		final String pid = productId;

		AldeLia.runOnMainThread(new Runnable() {
			public void run() {
				try {
					// The purchase result comes back through onActivityResult, which hands it to
					// the helper together with RC_REQUEST.
					mHelper.launchPurchaseFlow(getActivity(), pid, RC_REQUEST,
							mPurchaseFinishedListener);
				} catch (IllegalStateException ex) {
					LogD("Please retry in a few seconds.");
					mHelper.flagEndAsync();
				}
			}
		});

	}

	public void restorePurchase() {
		if (!mInit) {
			onRestoreComplete(false, ERR_INIT);
			return;
		}

		if (!networkReachable()) {
			onRestoreComplete(false, ERR_NETWORK);
			return;
		}

		// Every purchase string is reported with code 3 through the static onPayResult, which
		// leaves mCurrItem untouched, and then restore completes with true.
		ArrayList<String> products = getPurchases();
		for (String data: products) {
			onPayResult(3, data);
		}

		onRestoreComplete(true, "");
	}

	public ArrayList<String> getPurchases() {
		ArrayList<String> products = new ArrayList<String>();

		try {
			// The list stays empty when the helper has not been created or the call throws
			// RemoteException.
			if ( mHelper != null) {
				products = mHelper.getAllPurchases();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return products;
	}

	@Override
	public void setDebug(boolean debug) {
		bDebug = debug;
		if (debug) {
			PSGN.setProperty("GXDEBUG", "1", getActivity());
		} else {
			PSGN.setProperty("GXDEBUG", "0", getActivity());
		}
		if (mHelper != null)
			mHelper.enableDebugLogging(debug);
	}

	@Override
	public String getVersion() {
		return "1.2.0";
	}

	private boolean networkReachable() {
		boolean bRet;
		try {
			ConnectivityManager conn = (ConnectivityManager)
					mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			// A missing active network yields false, and any exception while checking also yields
			// false.
			bRet = (null == netInfo ? false : netInfo.isAvailable());
		} catch (Exception e) {
			bRet = false;
			LogE("Fail to check network status", e);
		}

		LogD("NetWork reachable : " + bRet);
		return bRet;
	}


	// callback
	private static void onRequestResult(int ret, String msg, String data) {
		IAPWrapper.onRequestResult(mAdapter, ret, msg, data);
		LogD("Playphone Request result : " + ret + " msg : " + msg + " data :" + data);
	}

	private static void onPayResult(int ret, String msg) {
		IAPWrapper.onPayResult(mAdapter, ret, msg);
		LogD("Playphone result : " + ret + " msg : " + msg);
	}

	/** helper */
	private void initPlayphone(String secretKey) {
		PSGN.setProperty(PSGNConst.PROPERTY_SECRET_KEY, secretKey, getActivity());
		PSGN.setProperty(PSGNConst.PROPERTY_ICON_GRAVITY, String.valueOf(Gravity.BOTTOM | Gravity.LEFT), getActivity()); //need set gravity before init
		PSGN.init(getActivity(), new PSGNHandler() {
			@Override
			public void onComplete(HashMap<String, Object> _hashMapValues) {
				LogD("playphone initiated success");
				// here - show icons
				PSGN.doAction(PSGNConst.PSGN_SHOW_ICON);
			}

			@Override
			public void onFail(HashMap<String, Object> _hashMapValues) {
				LogD("playphone initiated failed");
				onInitialized(false);
			}
		});
	}

	public void initWithKey(String base64EncodedPublicKey) {
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(getContext(), base64EncodedPublicKey);

		if (bDebug) {
			mHelper.enableDebugLogging(bDebug);
		}

		// Registers this object with AldeLia as a listener; onDestroy removes it again.
		AldeLia.addListener(this);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		LogD("Starting setup.");
		try {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					LogD("Setup finished.");

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						LogD("Problem setting up in-app billing: " + result);
						onInitialized(false);

						return;
					}

					mInit = true;

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					LogD("Setup successful. Querying inventory.");
					onInitialized(true);

					// Runs the first product query right after setup, and its result arrives
					// through onRequestResult.
					requestProducts();
				}
			});
		} catch (Exception e) {
			// An exception from startSetup leaves the plugin uninitialized and reports false.
			mInit = false;
			LogE("initWithKey fail, maybe google play service not installed!", e);
			onInitialized(false);
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failure is reported only while a product request is pending. On success the requested
		// ids are kept only where details exist: requesting "a,b" with details only for "a"
		// returns a one-element array. With no request pending, all SkuDetails in the inventory
		// are reported.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LogD("Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				LogD("Failed to query inventory: " + result);
				if(mQueryProducts.length() > 0) {
					onRequestResult(1, result.getMessage(), "");
					mQueryProducts = "";
				}
				return;
			}

			LogD("Query inventory was successful.");
			if(mQueryProducts.length() > 0) {
				List<String> products = Arrays.asList(mQueryProducts.split(","));

				List<SkuDetails> skuList = new ArrayList<SkuDetails>();
				for (String p : products) {
					if(!inventory.hasDetails(p)) continue;

					SkuDetails sku = inventory.getSkuDetails(p);
					skuList.add(sku);
				}

				String data = productToJson(skuList);
				LogD("Got product details: " + data);
				onRequestResult(0, "Product request successful", data);
				mQueryProducts = "";
			} else {
				List<SkuDetails> skuList = inventory.getSkuList();
				String data = productToJson(skuList);
				onRequestResult(0, "Product request successful.", data);
			}

			mInventory = inventory;
		}
	};

	/**
	 * Each SkuDetails becomes an object with id, title, desc, price, currencyCode and priceValue;
	 * if a put throws, the partly filled object is still appended.
	 */
	private String productToJson(List<SkuDetails> products) {
		JSONArray list = new JSONArray();
		for (SkuDetails p : products) {

			JSONObject obj = new JSONObject();
			try {
				obj.put("id", p.getSku());
				obj.put("title", p.getTitle());
				obj.put("desc", p.getDescription());
				obj.put("price", p.getPrice());
				obj.put("currencyCode", p.getPriceCurrencyCode());
				obj.put("priceValue", p.getPriceAmount());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			list.put(obj);
		}

		return list.toString();
	}

	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {

				// When the current item is a known consumable, the owned purchase from mInventory
				// is consumed, and the consume listener then reports success for its sku.
				if ( result.getResponse() == IAP_ALREADY_OWNED ) {

					PlayphoneIapItem item = mItems.get( mCurrItem );
					if ( item != null && item.type == CONSUMABLE ) {
						Purchase p = mInventory.getPurchase(item.productId);

						mHelper.consumeAsync(p, mConsumeFinishedListener);
						return;
					}
				}

				// Oh noes!
				LogD("Error purchasing: " + result);
				// 1: user canceled, -1005: helper reported cancellation
				if (1 == result.getResponse()
						|| -1005 == result.getResponse()) {
					onPurchaseCancel(result.getMessage());
				} else {
					onPurchaseFail(result.getMessage());
				}
				return;
			}

			LogD("Success!");

			// Non-consumables report success straight away; consumables report only once
			// consumption succeeds.
			if (mCurrItemType == NON_CONSUMABLE) {
				onPurchaseSuccess(purchase.getSku());
			} else {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}

		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			LogD("Consumption finished. Purchase: " + purchase + ", result: " + result);

			// A failed consumption is only logged here.
			if (result.isSuccess()) {
				LogD("Consumption successful. Provisioning.");
				if ( purchase != null ) {
					onPurchaseSuccess(purchase.getSku());
				} else {
					onPurchaseSuccess("android.test");
				}
			} else {
				LogD("Error while consuming: " + result);
			}
			setWaitScreen(false);
			LogD("End consumption flow.");
		}
	};

	void onInitialized(boolean result) {
		IAPWrapper.onInitialized(result);
	}

	void onRestoreComplete(boolean result, String msg) {
		IAPWrapper.onRestoreComplete(result, msg);
	}

	/**
	 * Each onPurchase* method clears the pending item before forwarding, so the next purchase
	 * starts with consumable defaults.
	 */
	void onPurchaseSuccess(String msg) {
		mCurrItem     = "";
		mCurrItemType = CONSUMABLE;

		IAPWrapper.onPayResult(mAdapter, 0, msg);
	}

	void onPurchaseFail(String msg) {
		mCurrItem     = "";
		mCurrItemType = CONSUMABLE;

		IAPWrapper.onPayResult(mAdapter, 1, msg);
	}

	void onPurchaseCancel (String msg) {
		mCurrItem     = "";
		mCurrItemType = CONSUMABLE;

		IAPWrapper.onPayResult(mAdapter, 2, msg);
	}

	void onPurchaseTimeout(String msg) {
		mCurrItem     = "";
		mCurrItemType = CONSUMABLE;

		IAPWrapper.onPayResult(mAdapter, 4, msg);
	}

	void onPurchaseRestore(String msg) {
		mCurrItem     = "";
		mCurrItemType = CONSUMABLE;

		IAPWrapper.onPayResult(mAdapter, 3, msg);
	}

	void setWaitScreen(boolean set) {
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		LogD("onActivityResult(" + requestCode + ", " + resultCode + ", data)");

		// Pass on the activity result to the helper for handling
		return (mHelper.handleActivityResult(requestCode, resultCode, data));
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onResume() {
		// onResume and onPause increment and decrement PSGN's activity count in pairs.
		PSGN.incrementActivity(getActivity());
	}

	@Override
	public void onPause() {
		PSGN.decrementActivity(getActivity());
	}

	@Override
	public void onDestroy() {
		AldeLia.removeListener(this);

		// After dispose the field is nulled, which the inventory listener uses to ignore late
		// results.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void submitScore(String leaderboardId, int score) {
		LogD("submitScore "+ leaderboardId + " " + score);
		// The score is forwarded to PSGN without any local checks.
		PSGN.Leaderboards.submitScore(leaderboardId, score);
	}

	@Override
	public void getLeaderboard(final String leaderboardId) {
		LogD("getLeaderboard "+ leaderboardId );
		PSGN.Leaderboards.getLeaderboard(leaderboardId, new PSGNHandler() {
			@Override
			public void onComplete(HashMap<String, Object> hashMap) {
				// Only a JSONObject value is forwarded, as its full string; any other value calls
				// neither LeaderboardWrapper callback. JSONObject.get throws when one of the
				// "all_time", "weekly" or "today" keys is absent, and that skips onComplete.
				Object val = hashMap.get(PSGNConst.HASH_VALUES_LEADERBOARDS);
				if (val != null && val instanceof JSONObject) {
					JSONObject currentScores = (JSONObject) val;

					try {
						LogD("getLeaderboard all_time: " + currentScores.get("all_time"));
						LogD("getLeaderboard weekly: " + currentScores.get("weekly"));
						LogD("getLeaderboard today: " + currentScores.get("today"));
						LeaderboardWrapper.onComplete(currentScores.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFail(HashMap<String, Object> hashMap) {
				LogD("getLeaderboard: Fail to get leaderboard scores");
				LeaderboardWrapper.onFail();
			}
		});
	}

	@Override
	public void unlock(String achievementId) {
		LogD("unlock "+ achievementId);
		// The achievement id is forwarded to PSGN unchanged.
		PSGN.Achievements.unlock(achievementId);
	}


}
