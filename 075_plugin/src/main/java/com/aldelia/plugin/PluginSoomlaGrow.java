/*
 * Wraps the Highway and Insights singletons for a caller that works in ints and strings. The
 * public methods forward purchase, restore, verification, login, logout, contact and social-action
 * events to GrowHighway, turning integer codes into SDK enums on the way. Other methods read
 * insight data back as JSON text or as single numbers. configure must run first, since it
 * initializes both SDKs with the shared listener that relays their callbacks to native code.
 * Lookup failures are caught and turned into fallback values instead of propagating as exceptions.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soomla.highway.lite.GrowHighway;
import com.soomla.highway.lite.Social;
import com.soomla.highway.lite.insights.DayQuarter;
import com.soomla.highway.lite.insights.Genre;
import com.soomla.highway.lite.insights.GrowInsights;

import java.util.HashMap;

public class PluginSoomlaGrow implements PluginListener {
	/**
	 * This must be an Activity by the time configure runs, because it is cast there without a
	 * check.
	 */
	private Context mContext = null;
	/**
	 * Created once per instance and registered with both SDKs, so one object receives Highway and
	 * Insights events alike.
	 */
	private PluginSommlaGrowListener mListener = null;

	public PluginSoomlaGrow(Context ctx) {
		this.mContext = ctx;
		this.mListener = new PluginSommlaGrowListener();
	}

	/**
	 * Highway is initialized before Insights; a context that is not an Activity makes the cast
	 * throw ClassCastException before either SDK is set up.
	 */
	public void configure(String gameKey, String envKey) {
		GrowHighway.getInstance().initialize((Activity)this.mContext,
				gameKey, envKey, "chukong", this.mListener);
		GrowInsights.getInstance().initialize(this.mListener);
	}

	public void billingSupport(boolean support) {
		if (support) {
			GrowHighway.getInstance().onBillingSupported();
		} else {
			GrowHighway.getInstance().onBillingNotSupported();
		}
	}

	public void purchaseStarted(String prouctId) {
		GrowHighway.getInstance().onMarketPurchaseStarted(prouctId);
	}
	
	public void purchaseCancelled(String productId) {
		GrowHighway.getInstance().onMarketPurchaseCancelled(productId);
	}

	public void purchaseFailed() {
		GrowHighway.getInstance().onMarketPurchaseFailed();
	}

	public void purchaseFinished(String productId, long price, String currencyCode) {
		String currency = currencyCode;
		GrowHighway.getInstance().onMarketPurchaseFinished(productId, price, currency);
	}

	public void restoreTransactionStarted() {
		GrowHighway.getInstance().onRestoreTransactionsStarted();
	}

	public void restoreTransactionFinished(boolean suc) {
		GrowHighway.getInstance().onRestoreTransactionsFinished(suc);
	}
	
	public void verificationFailed() {
		GrowHighway.getInstance().onVerificationFailed();
	}

	public void verificationTimeout() {
		GrowHighway.getInstance().onVerificationTimeout();
	}

	public void unexpectedErrorOccurred() {
		GrowHighway.getInstance().onUnexpectedErrorOccurred();
	}

	public void loginStarted(int provider) {
		// Provider codes go through toProvider, so an unknown code is reported as Facebook rather
		// than rejected.
		GrowHighway.getInstance().onLoginStarted(toProvider(provider));
	}

	public void loginCancelled(int provider) {
		GrowHighway.getInstance().onLoginCancelled(toProvider(provider));
	}

	public void loginFailed(int provider) {
		GrowHighway.getInstance().onLoginFailed(toProvider(provider));
	}

	public void loginFinished(int provider, String profile) {
		GrowHighway.getInstance().onLoginFinished(toProvider(provider), profile);
	}

	public void logoutStarted(int provider) {
		GrowHighway.getInstance().onLogoutStarted(toProvider(provider));
	}

	public void logoutFailed(int provider) {
		GrowHighway.getInstance().onLogoutFailed(toProvider(provider));
	}

	public void logoutFinished(int provider) {
		GrowHighway.getInstance().onLogoutFinished(toProvider(provider));
	}

	public void getContactsStarted(int provider) {
		GrowHighway.getInstance().onGetContactsStarted(toProvider(provider));
	}

	public void getContactsFailed(int provider) {
		GrowHighway.getInstance().onGetContactsFailed(toProvider(provider));
	}

	public void getContactsFinished(int provider) {
		GrowHighway.getInstance().onGetContactsFinished(toProvider(provider));
	}

	public void socialActionStarted(int provider, int actionType) {
		// The two codes are mapped independently, so (5, 2) becomes TWITTER with UPLOAD_IMAGE, and
		// (5, 9) becomes TWITTER with UPDATE_STATUS.
		GrowHighway.getInstance().onSocialActionStarted(toProvider(provider), toActionType(actionType));
	}

	public void socialActionCancelled(int provider, int actionType) {
		GrowHighway.getInstance().onSocialActionCancelled(toProvider(provider), toActionType(actionType));
	}

	public void socialActionFailed(int provider, int actionType) {
		GrowHighway.getInstance().onSocialActionFailed(toProvider(provider), toActionType(actionType));
	}

	public void socialActionFinished(int provider, int actionType) {
		GrowHighway.getInstance().onSocialActionFinished(toProvider(provider), toActionType(actionType));
	}

	public void refreshInsight() {
		GrowInsights.getInstance().refreshInsights();
	}

	/**
	 * Returns the insights serialized as JSON text, or an empty string if the lookup or
	 * serialization throws anything, so callers should read an empty result as no data.
	 */
	public String getUserInsightInfo() {
		String info = "";
		try {
			info = GrowInsights.getInstance().getUserInsights().toJSONObject().toString();
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * Same contract as getUserInsightInfo, but for the pay insights.
	 */
	public String getPayInsightInfo() {
		String info = "";
		try {
			info = GrowInsights.getInstance().getUserPayInsights().toJSONObject().toString();
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * Maps 0..17 to Genre constant names for Genre.valueOf; any other value gives an empty string,
	 * which valueOf rejects.
	 */
	private String getGener(int genre) {
		switch (genre) {
		case 0:
			return "Action";
	    case 1:
	    	return "Adventure";
	    case 2:
	    	return "Arcade";
		case 3:
			return "Board";
		case 4:
			return "Card";
		case 5:
			return "Casino";
		case 6:
			return "Casual";
		case 7:
			return "Educational";
		case 8:
			return "Family";
	    case 9:
	    	return "Music";
	    case 10:
	    	return "Puzzle";
		case 11:
			return "Racing";
		case 12:
			return "Role_Playing";
		case 13:
			return "Simulation";
		case 14:
			return "Sports";
	    case 15:
	    	return "Strategy";
	    case 16:
	    	return "Trivia";
	    case 17:
	    	return "Word";
		}

		return "";
	}

	public int payRank(int gener) {
		int rank = -1;
		try {
			HashMap<Genre, Integer> info = GrowInsights.getInstance().getUserPayInsights().PayRankByGenre;
			// A code outside 0..17 makes valueOf throw. A genre missing from the map makes get
			// return null, and unboxing that null throws NullPointerException. Both land in the
			// catch and yield -1, so payRank(42) returns -1.
			rank = info.get(Genre.valueOf(getGener(gener)));
		} catch (Exception e) {
			Log.i("PluginSoomlaGrow", "payRank e:" + e.toString());
			rank = -1;
		}
		return rank;
	}
	
	/**
	 * Maps 0..2 to the first three quarters. Every other value, negatives included, falls to the
	 * evening quarter, so 3, 7 and -1 all give _6pm_12am.
	 */
	String getTimeStr(int day) {
	    switch (day) {
		    case 0:
				return "_12am_6am";
		    case 1:
		    	return "_6am_12pm";
		    case 2:
		    	return "_12pm_6pm";
		    default:
		    	return "_6pm_12am";
	    }
	}

	public float purchaseTime(int dayQuarter) {
		float time = 0.0f;
		try {
			HashMap<DayQuarter, Double> info = GrowInsights.getInstance().getUserPayInsights().TimeOfPurchase;
			// The stored Double is narrowed to float. A missing quarter or any thrown exception
			// yields 0.0f, so a zero result cannot be told apart from a failure.
			time = info.get(DayQuarter.valueOf(getTimeStr(dayQuarter))).floatValue();
		} catch (Exception e) {
			Log.i("PluginSoomlaGrow", "purchase e:" + e.toString());
			time = 0.0f;
		}

		return time;
	}
	
	
	
	/**
	 * Codes 0..11 map in order; any other code falls back to FACEBOOK, the same as code 0.
	 */
	private Social.Provider toProvider(int val) {
		if (0 == val) {
			return Social.Provider.FACEBOOK;
		} else if (1 == val) {
			return Social.Provider.FOURSQUARE;
		} else if (2 == val) {
			return Social.Provider.GOOGLE;
		} else if (3 == val) {
			return Social.Provider.LINKEDIN;
		} else if (4 == val) {
			return Social.Provider.MYSPACE;
		} else if (5 == val) {
			return Social.Provider.TWITTER;
		} else if (6 == val) {
			return Social.Provider.YAHOO;
		} else if (7 == val) {
			return Social.Provider.SALESFORCE;
		} else if (8 == val) {
			return Social.Provider.YAMMER;
		} else if (9 == val) {
			return Social.Provider.RUNKEEPER;
		} else if (10 == val) {
			return Social.Provider.INSTAGRAM;
		} else if (11 == val) {
			return Social.Provider.FLICKR;
		}

		return Social.Provider.FACEBOOK;
	}
	
	/**
	 * Codes 0..4 map in order; any other code falls back to UPDATE_STATUS, the same as code 0.
	 */
	private Social.ActionType toActionType(int val) {
		if (0 == val) {
			return Social.ActionType.UPDATE_STATUS;
		} else if (1 == val) {
			return Social.ActionType.UPDATE_STORY;
		} else if (2 == val) {
			return Social.ActionType.UPLOAD_IMAGE;
		} else if (3 == val) {
			return Social.ActionType.GET_CONTACTS;
		} else if (4 == val) {
			return Social.ActionType.GET_FEED;
		}
		
		return Social.ActionType.UPDATE_STATUS;
	}

	/**
	 * The lifecycle hooks do nothing; SDK setup happens only in configure.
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

	/**
	 * Both of these return false, so this plugin never claims back presses or activity results.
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
