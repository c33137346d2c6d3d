/*
 * Connects the Amazon in-app purchasing service to the plugin's IAPWrapper callbacks; the
 * leaderboard and achievement entry points only log. initIAP registers a PurchasingObserver,
 * parses item definitions and asks for user data, and the user-data reply sets mInit, which
 * requestProducts, purchase and restorePurchase check before they reach the service. Service
 * replies arrive asynchronously on the observer, which turns them into numeric result codes (0 ok,
 * 1 error, 3 restore) and forwards them through helpers that pass the shared static mAdapter.
 * mCurrItem names the pending purchase so failure replies without a receipt can still report a
 * product, and each onPurchase* handler clears it again.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AldeLiaAmazon implements InterfaceIAP, InterfaceAchievement,
		InterfaceLeaderboard, PluginListener {
	final static String TAG = "PluginAmazon";
	/**
	 * Static, so setDebug on any instance turns LogD output on or off for every instance.
	 */
	static boolean bDebug = false;
	Context mContext;
	/**
	 * Set by the constructor, so it always holds the most recently built instance, and the static
	 * result helpers report under that instance.
	 */
	static InterfaceIAP mAdapter;

	/**
	 * Logs whatever bDebug is set to, and also prints the stack trace.
	 */
	protected static void LogE(String msg, Exception e) {
		AldeliaLog.e(TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (bDebug) {
			AldeliaLog.d(TAG, msg);
		}
	}
	
	
	public AldeLiaAmazon(Context context) {
		mContext = context;
		mAdapter = this;
	}

	private Context getContext() {
		return mContext;
	}

	/**
	 * Throws ClassCastException if the constructor was given a Context that is not an Activity.
	 */
	private Activity getActivity() {
		return (Activity) mContext;
	}

	/**
	 * Left empty; store setup happens in initIAP.
	 */
	@Override
	public void initStore(String products) {
		
	}

	@Override
	public void initLeaderboard(String lbs) {
		LogD("init Amazon leaderboard");
	}

	@Override
	public void initAchievement(String achs) {
		LogD("init Amazon archievement");
	}

	/**
	 * The same codes as AmazonIapItem.type: 0 consumable, 1 non-consumable.
	 */
	private static final int CONSUMABLE = 0;
	private static final int NON_CONSUMABLE = 1;

	/**
	 * An empty string means no purchase is pending.
	 */
	private String mCurrItem = "";
	private int mCurrItemType = CONSUMABLE;

	/**
	 * Keyed by productId, not by item name, so two items that share an id leave only the one
	 * parsed last.
	 */
	private Map<String, AmazonIapItem> mItems = new HashMap<String, AmazonIapItem>();

	  /**
     * This is the User ID for the current user.
     */
    private String mCurrentUserId = null;
    /**
     * Used as an ISO country code when productToJsonObject derives the currency.
     */
    private String mCurrentMarketplace = null;
	private PurchasingObserver mPurchasingObserver  = null;

	/**
	 * Expects info to hold "items", a JSON object that maps item names to objects with an "id" and
	 * an optional "type", and productList as comma-separated SKUs for later product requests.
	 */
	@Override
	public void initIAP(
			Map<String, String> info,
			String productList) {
		LogD("init Amazon IAP ");

        mPurchasingObserver = new PurchasingObserver();
		// Register the purchasing observer
		PurchasingService.registerListener(getContext(), mPurchasingObserver);
		LogD("IS_SANDBOX_MODE: " + PurchasingService.IS_SANDBOX_MODE);

		_productList = productList;

		try {
			// For {"coins":{"id":"c1"},"pro":{"id":"p1","type":"nonconsumable"}}, mItems gets c1
			// as CONSUMABLE and p1 as NON_CONSUMABLE.
			JSONObject item_data = new JSONObject(info.get("items"));
			for (int i = 0; i < item_data.names().length(); ++i) {
				AmazonIapItem item = new AmazonIapItem();
				item.name = item_data.names().getString(i);
				JSONObject obj = item_data.getJSONObject(item.name);
				item.productId = obj.getString("id");
				if (obj.has("type")) {
					String type_str = obj.getString("type");
					// The match is case-sensitive on the prefix only, so "non-consumable" and
					// "nonconsume" both count, while "Nonconsumable" or any other value falls back
					// to consumable.
					if (type_str.startsWith("non")) {
						item.type = NON_CONSUMABLE;
					} else {
						item.type = CONSUMABLE;
					}
				} else {
					item.type = CONSUMABLE;
				}

				this.mItems.put(item.productId, item);
			}
		} catch (JSONException e) {
			// A malformed entry stops parsing there; items already parsed stay, and init still
			// goes on to register the listener and request user data.
			e.printStackTrace();
		}
		
		// Subscribes to lifecycle callbacks; onDestroy removes the subscription.
		AldeLia.addListener(this);
		
		// Asynchronous: mInit stays false until onUserDataResponse calls onInitialized, so calls
		// made before then report ERR_INIT.
		PurchasingService.getUserData();
	}

	private String _productList;

	// Result codes: 0 ok, 1 error, 2 cancel, 3 restore, 4 timeout
	@Override
	public void requestProducts() {

		LogD("Requesting Products: '" + _productList + "'");

		// Both guard failures report result code 1 with empty data and send no request to the
		// service.
		if (false == this.mInit) {
			AldeLiaAmazon.onRequestResult(1, ERR_INIT, "");
			return;
		}

		if (false == networkReachable()) {
			AldeLiaAmazon.onRequestResult(1, ERR_NETWORK, "");
			return;
		}

	    // Entries are not trimmed, so "a, b" asks for " b" with its leading space, and the HashSet
	    // below removes duplicates, so "a,b,a" asks for {a,b}.
	    final List<String> moreSkus = Arrays.asList(_productList.split(","));
	    
	    // Only dispatches the request; the result reaches the caller later through
	    // onProductDataResponse.
	    AldeLia.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				PurchasingService.getProductData(new HashSet<String>(moreSkus));
			}
		});
	}
	
	/**
	 * Receives every asynchronous reply from PurchasingService for this instance and translates it
	 * into wrapper callbacks.
	 */
	private class PurchasingObserver implements PurchasingListener {
        @Override
        public void onUserDataResponse(UserDataResponse response) {
            LogD("onGetUserDataResponse: requestId (" + response.getRequestId()
                            + ") userIdRequestStatus: "
                            + response.getRequestStatus() + ")");

            final UserDataResponse.RequestStatus status = response.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                	LogD("onUserDataResponse: get user id (" + response.getUserData().getUserId()
                            + ", marketplace (" + response.getUserData().getMarketplace()
                            + ") ");
                	mCurrentUserId = response.getUserData().getUserId();
                    mCurrentMarketplace = response.getUserData().getMarketplace();
                    
                	// Sets mInit and notifies the wrapper, which unblocks the product, purchase
                	// and restore calls.
                	AldeLiaAmazon.this.onInitialized(true);
                    break;

                case FAILED:
                case NOT_SUPPORTED:
                	LogD("onUserDataResponse failed, status code is " + status);
                	AldeLiaAmazon.this.onInitialized(false);
                    break;
            }
        }

        @Override
        public void onProductDataResponse(ProductDataResponse response) {
            final ProductDataResponse.RequestStatus status = response.getRequestStatus();
            LogD("onProductDataResponse: RequestStatus (" + status + ")");

            switch(status) {
                case SUCCESSFUL:
                	LogD("onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
                     response.getUnavailableSkus();
                    String unskus = "";
                    // Builds a slash-terminated list for the log only, for example "a/b/";
                    // unavailable SKUs are left out of the reported data.
                    for (String s : response.getUnavailableSkus()) {
                    	unskus += (s + "/");
                    }
                    LogD("onProductDataResponse: The following skus were unavailable: " + unskus);
                    
                    // Get the product data object for the specific sku from the full product data response
                    final Map<String, Product> products = response.getProductData();
                    List<Product> skuList = new ArrayList<Product>();
                    // Products appear in the map's iteration order, so the JSON array is not
                    // guaranteed to match the requested order.
                    for (String key : products.keySet()) {
                    	Product product = products.get(key);
                    	skuList.add(product);
                    	LogD(String.format("Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", product.getTitle(), product.getProductType(),
                                product.getSku(), product.getPrice(), product.getDescription()));    
                    }
                    String data = productsToJson(skuList);
                    LogD("Got product details: " + data);
                	
                    // data is a JSON array string built by productsToJson.
                    AldeLiaAmazon.onRequestResult(0, "Product request successful", data);
                    break;

                case FAILED:
                case NOT_SUPPORTED:
                	LogD("onProductDataResponse: failed, should retry request");
                	AldeLiaAmazon.onRequestResult(1, "Couldn't complete refresh operation.", "");
                    break;
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            LogD("onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                            + ") purchaseUpdatesResponseStatus ("
                            + response.getRequestStatus()
                            + ") userId (" + response.getUserData().getUserId() + ")");
            
            LogD(String.format("mCurrentUserId=%s, getUserId=%s", mCurrentUserId, response.getUserData().getUserId()));
            
            // While mCurrentUserId is still null, updates for any user are accepted and that user
            // then becomes current.
            if (mCurrentUserId != null && !mCurrentUserId.equals(response.getUserData().getUserId())) {
            	LogD("The updates is not for the current user id.");
            	AldeLiaAmazon.this.onRestoreComplete(false, "The updates is not for the current user id");
            	return;
            }
            
            final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                	mCurrentUserId = response.getUserData().getUserId();
                    mCurrentMarketplace = response.getUserData().getMarketplace();

                	// Each receipt that is not canceled is reported as code 3 with its SKU, once
                	// per receipt, so a SKU held in several receipts is reported several times.
                	for (final Receipt receipt : response.getReceipts()) {
                		if (receipt.isCanceled()) {
                			continue;
                		}
                		AldeLiaAmazon.onPayResult(3, receipt.getSku());
                	}
                	
                    // Replies come in pages: the next page returns to this same method, and
                    // restore completion is reported only after the page without more data.
                    if (response.hasMore()) {
                    	PurchasingService.getPurchaseUpdates(false);
                    }else {
                    	AldeLiaAmazon.this.onRestoreComplete(true, "");
                    }
                    
                    break;

                case FAILED:
                case NOT_SUPPORTED:
                	LogD("onProductDataResponse: failed, should retry request");
                	AldeLiaAmazon.this.onRestoreComplete(false, "Failed to restore purchase.");
                    break;
            }
        }

        @Override
        public void onPurchaseResponse(final PurchaseResponse response) {
            final String requestId = response.getRequestId().toString();
            final String userId = response.getUserData().getUserId();
            final PurchaseResponse.RequestStatus status = response.getRequestStatus();
            Log.d(TAG, "onPurchaseResponse: requestId ("
                            + requestId
                            + ") userId ("
                            + userId
                            + ") purchaseRequestStatus ("
                            + status
                            + ")");

            switch (status) {
                case SUCCESSFUL:
                    // Records whether fulfillment was already sent, so the catch block sends it
                    // only when the exception happened before that point.
                    boolean fulfilled = false;
                    try {
                        // Fulfill the sku from the receipt, not necessarily the sku sent in the request.
                        String sku = "";
                        String purchaseToken = "";

                        Receipt receipt = response.getReceipt();
                        sku = receipt.getSku();
                        purchaseToken = receipt.getReceiptId();
                        // grant the item
                        PurchasingService.notifyFulfillment(
                                purchaseToken,
                                FulfillmentResult.FULFILLED
                        );
                        fulfilled = true;
                        AldeLiaAmazon.this.mCurrentUserId = response.getUserData().getUserId();
                        AldeLiaAmazon.this.mCurrentMarketplace = response.getUserData().getMarketplace();
                        
                        LogD("onPurchaseResponse: receipt json:" + receipt.toJSON());
                        // Reports the SKU taken from the receipt with the receipt ID and an empty
                        // payload, then clears mCurrItem.
                        AldeLiaAmazon.this.onPurchaseSuccess(sku, purchaseToken, "");
                    } catch (final Exception e) {
                        if (!fulfilled){
                            PurchasingService.notifyFulfillment(
                                    response.getReceipt().getReceiptId(),
                                    FulfillmentResult.FULFILLED
                            );
                        }
                        // Reads the receipt again, so the failure callback gets the receipt's SKU
                        // rather than mCurrItem.
                        AldeLiaAmazon.this.onPurchaseFail(response.getReceipt().getSku());
                    }
                    break;

                // These statuses carry no receipt to read from, so the failure names mCurrItem,
                // the product last passed to purchase.
                case ALREADY_PURCHASED:
                    LogD(String.format("onPurchaseResponse: already purchased, should never get here for a consumable '%s'.", mCurrItem));
                    AldeLiaAmazon.this.onPurchaseFail(mCurrItem);
                    break;

                case INVALID_SKU:
            		LogD("onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
            		AldeLiaAmazon.this.onPurchaseFail(mCurrItem);
                    break;

                case FAILED:
                	LogD(String.format("onPurchaseResponse: FAILED to purchase %s", mCurrItem));
                	AldeLiaAmazon.this.onPurchaseFail(mCurrItem);
                    break;
                    
                case NOT_SUPPORTED:
                	LogD(String.format("onPurchaseResponse: NOT_SUPPORTED to purchase %s", mCurrItem));
                	AldeLiaAmazon.this.onPurchaseFail(mCurrItem);
                	break;
            }
        }
    }
	
	/**
	 * Produces a JSON array string with one object per product, in list order; an empty list gives
	 * "[]".
	 */
	private String productsToJson(List<Product> products) {
		JSONArray list = new JSONArray();
		for (Product p : products) {
			list.put(productToJsonObject(p));
		}

		return list.toString();
	}
	
	/**
	 * Yields keys id, title, desc, price, currencyCode and icon; a JSONException leaves the object
	 * with the keys already written.
	 */
	private JSONObject productToJsonObject(Product product) {
		JSONObject obj = new JSONObject();
		try {
			// product id
			obj.put("id", product.getSku());

			// title
			obj.put("title", product.getTitle());

			// description
			obj.put("desc", product.getDescription());

			// display localized price
			obj.put("price", product.getPrice());

			// currency
			obj.put("currencyCode", getCurrencyCode(mCurrentMarketplace));

			// icon uri
			obj.put("icon", product.getSmallIconUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Treats the marketplace as a country code, so "US" becomes Locale("", "US") and then "USD";
	 * null, empty or unrecognised values give "NO_CODE".
	 */
	private static String getCurrencyCode(String marketPlace) {
        if (marketPlace == null || marketPlace.isEmpty()) {
        	LogD("(getCurrencyCode) Market place string is null or empty.");
            return "NO_CODE";
        }

        try {
            final Locale locale = new Locale("", marketPlace);
            final Currency currency = Currency.getInstance(locale);
            return currency.getCurrencyCode();
        } catch (IllegalArgumentException ex) {
        	LogD("locale's country: " + marketPlace + " is not a supported ISO 3166 country. ");
            return "NO_CODE";
        }
    }

	/**
	 * Returns false when there is no active network or when the check throws; it tests
	 * isAvailable, not whether a connection is established.
	 */
	private boolean networkReachable() {
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			bRet = (null == netInfo) ? false : netInfo.isAvailable();
		} catch (Exception e) {
			LogE("Fail to check network status", e);
		}
		LogD("NetWork reachable : " + bRet);
		return bRet;
	}

	/**
	 * Notifies the wrapper before logging, with the shared mAdapter as the source.
	 */
	static private void onRequestResult(int ret, String msg, String data) {
		IAPWrapper.onRequestResult(mAdapter, ret, msg, data);
		LogD("Amazon Request result : " + ret + " msg : " + msg + " data :"
				+ data);
	}

	/**
	 * Unlike the onPurchase* handlers, this does not clear mCurrItem; restore reports go through
	 * it.
	 */
	static private void onPayResult(int ret, String msg) {
		IAPWrapper.onPayResult(mAdapter, ret, msg);
		LogD("Amazon result : " + ret + " msg : " + msg);
	}

	private static final String ERR_NETWORK = "Network Unreachable";
	private static final String ERR_INIT = "Amazon IAB hasn't been initilized.";

	private String mQueryProducts = "";
	/**
	 * Changed only by onInitialized, so it is false until the user-data reply succeeds and stays
	 * false after a failed one.
	 */
	private boolean mInit = false;

	/**
	 * type is saved in mCurrItemType but not sent to the service; the guards report code 1 and
	 * leave the pending item unchanged.
	 */
	@Override
	public void purchase(final String productId, int type) {
		LogD("payForProduct invoked " + productId);

		if (false == this.mInit) {
			AldeLiaAmazon.onPayResult(1, ERR_INIT);
			return;
		}

		if (false == networkReachable()) {
			AldeLiaAmazon.onPayResult(1, ERR_NETWORK);
			return;
		}

		// Set before dispatch so failure replies can name the product; a second purchase started
		// before the first reply overwrites it.
		mCurrItem = productId;
		mCurrItemType = type;

		final String sku = productId;
		
		// The result comes back later through onPurchaseResponse.
		AldeLia.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				PurchasingService.purchase(sku);
			}
		});
	}

	/**
	 * Individual restored SKUs arrive through onPayResult with code 3, and the end is signalled
	 * through onRestoreComplete.
	 */
	@Override
	public void restorePurchase() {
        if (false == this.mInit) {
            AldeLiaAmazon.this.onRestoreComplete(false, ERR_INIT);
            return;
        }

        if (false == networkReachable()) {
            AldeLiaAmazon.this.onRestoreComplete(false, ERR_NETWORK);
            return;
        }

        PurchasingService.getPurchaseUpdates(false);
	}

	/**
	 * Only logs; nothing is submitted.
	 */
	@Override
	public void submitScore(String leaderboard, int score) {
		LogD("submitScore " + leaderboard + " " + score);
	}

	@Override
	public void getLeaderboard(String leaderboard) {
		LogD("getLeaderboard " + leaderboard);
	}

	@Override
	public void unlock(String achievement) {
		LogD("unlock " + achievement);
	}

	@Override
	public void setDebug(boolean debug) {
		bDebug = debug;
	}

	/**
	 * Returns a fixed string.
	 */
	@Override
	public String getVersion() {
		return "2.0.61.0";
	}

	/**
	 * Also called with false when user data fails, which keeps the product, purchase and restore
	 * guards rejecting calls.
	 */
	void onInitialized(boolean result) {
		mInit = result;
		IAPWrapper.onInitialized(result);
	}

	void onRestoreComplete(boolean result, String msg) {
		IAPWrapper.onRestoreComplete(result, msg);
	}

	/**
	 * The three-argument form passes the receipt and payload on to the wrapper after clearing the
	 * pending item.
	 */
	void onPurchaseSuccess(String msg, String receipt, String payload) {
		mCurrItem = "";
		mCurrItemType = CONSUMABLE;
		IAPWrapper.onPayResult(mAdapter, 0, msg, receipt, payload);
	}

	void onPurchaseSuccess(String msg) {
		mCurrItem = "";
		mCurrItemType = CONSUMABLE;
		IAPWrapper.onPayResult(mAdapter, 0, msg);
	}

	/**
	 * Like the other onPurchase* handlers, it resets the pending item and type before reporting,
	 * here with code 1.
	 */
	void onPurchaseFail(String msg) {
		mCurrItem = "";
		mCurrItemType = CONSUMABLE;
		IAPWrapper.onPayResult(mAdapter, 1, msg);
	}

	void onPurchaseCancel(String msg) {

		mCurrItem = "";
		mCurrItemType = CONSUMABLE;

		IAPWrapper.onPayResult(mAdapter, 2, msg);
	}
	
	void onPurchaseTimeout(String msg) {
		mCurrItem = "";
		mCurrItemType = CONSUMABLE;

		IAPWrapper.onPayResult(mAdapter, 4, msg);
	}
	
	void onPurchaseRestore(String msg) {
		mCurrItem = "";
		mCurrItemType = CONSUMABLE;

		IAPWrapper.onPayResult(mAdapter, 3, msg);
	}
	
	void setWaitScreen(boolean set) {
	}

	/**
	 * Returns false, so no activity result is treated as handled here.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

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

	/**
	 * Undoes the addListener call in initIAP.
	 */
	@Override
	public void onDestroy() {
		AldeLia.removeListener(this);
	}

	/**
	 * Returns false, so the back press is never consumed here.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}
}
