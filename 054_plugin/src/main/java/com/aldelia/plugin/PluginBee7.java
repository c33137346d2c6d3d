/*
 * Bridges a Bee7 game wall into an AldeLia-hosted app by acting both as an AldeLia lifecycle
 * listener and as the wall's own callback manager. configure must run first: it registers with
 * AldeLia and builds the wall on the main thread, and the other wall methods do nothing while the
 * wall is still null. Wall events are logged and then handed to native code through
 * AldeLia.runOnGLThread. Rewards can also be shown on screen, which is posted to the main thread.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bee7.gamewall.GameWallImpl;
import com.bee7.gamewall.interfaces.Bee7GameWallManager;
import com.bee7.sdk.advertiser.Advertiser;
import com.bee7.sdk.common.Reward;

public class PluginBee7 implements PluginListener, Bee7GameWallManager {

	private Context mContext;
	private GameWallImpl mGameWall = null;
	private Advertiser mAdvertiser = null;
	/**
	 * Set to this in the constructor, so the wall reports its events back to this same object.
	 */
	private Bee7GameWallManager mListener = null;

	/**
	 * Static, so enableDebug switches LogD output for every instance at once.
	 */
	private static boolean mDebug = true;

	static final String TAG = "PluginBee7";

	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (mDebug) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * The context must be an Activity, because getActivity casts it when the wall is built or
	 * shown.
	 */
	public PluginBee7(Context context) {
		mContext = context;
		mListener = this;
	}

	private Activity getActivity() {
		return (Activity) mContext;
	}

	/**
	 * The null check inside the runnable keeps a repeated call from building a second wall. The
	 * launch intent is passed in so the wall can look for pending claim data.
	 */
	public void configure(final String key) {
		AldeLia.addListener(this);

		try{
			AldeLia.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if(mGameWall == null){
						mGameWall = new GameWallImpl(mContext, mListener, key);
						mGameWall.checkForClaimData(getActivity().getIntent());
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void enableDebug(boolean debug) {
		mDebug = debug;
	}

	/**
	 * Shows the Bee7 gameWall
	 */
	public void showGameWall() {
		try{
			AldeLia.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (mGameWall != null) {
						mGameWall.show(getActivity());
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Static, so it applies to all instances; while true, each reward is also shown through the
	 * wall on the main thread.
	 */
	private static boolean mShowRewardNotifications = true;

	public void onGiveReward(final Reward reward) {
		LogD("Received reward: " + reward.toString());
		if (mShowRewardNotifications) {
			try{
				AldeLia.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						mGameWall.showReward(reward, getActivity());
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// The reward is unpacked into final primitives and strings here, so the GL-thread runnable
		// passes the native method only plain values.
		final int points = reward.getBee7Points();
		final int amount = reward.getVirtualCurrencyAmount();
		final String appId = reward.getAppId();
		final boolean capped = reward.isCapped();
		final long campaignId = reward.getCampaignId();
		final boolean videoReward = reward.isVideoReward();
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnGiveReward(appId, points, amount, capped, campaignId, videoReward);
			}
		});
	}



	/**
	 * This method is called if the availability of the gamewall changes.
	 * @param gameWallAvailable indicated the availability of the gamewall
	 */
	public void onAvailableChange(final boolean gameWallAvailable) {
		LogD("onAvailableChange " + gameWallAvailable);
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnAvailableChange(gameWallAvailable);
			}
		});
	}

	public void onVisibleChange(final boolean visible, final boolean gameWall) {
		LogD("onVisibleChange: " + visible + " " + gameWall);
		// Only game wall visibility reaches native code; other visibility changes are only logged.
		if (gameWall) {
			AldeLia.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeOnVisibleChange(visible);
				}
			});
		}
	}

	public boolean onGameWallWillClose() {
		LogD("onGameWallWillClose");
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnGameWallWillClose();
			}
		});
		// Returns true at once; native code is told later, when the GL thread runs the runnable.
		return true;
	}

	@Override
	public void onReportingId(String reportingId, long reportingIdTs) {
		LogD("onReportingId " + reportingId + " " + reportingIdTs);
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onResume() {
		LogD("onResume");
		if (mGameWall != null) {
			mGameWall.resume();
		}
		if(mAdvertiser != null){
			mAdvertiser.resume();
		}
	}

	public void onPause() {
		LogD("onPause");
		if (mGameWall != null) {
			mGameWall.pause();
		}
		if(mAdvertiser != null){
			mAdvertiser.pause();
		}
	}

	public void onDestroy() {
		LogD("onDestroy");
		if (mGameWall != null) {
			mGameWall.destroy();
		}
		if( mAdvertiser != null ){
			mAdvertiser.stop();
		}
	}

	public boolean onBackPressed() {
		LogD("onBackPressed");
		if (mGameWall != null) {
			// Returns false only when a wall exists and its own onBackPressed returns false; with
			// no wall the result is true.
			if( !mGameWall.onBackPressed() ){
				return false;
			}
		}
		return true;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data){
		LogD("onActivityResult");
		// Always returns false, whatever the request code.
		return false;
	}

	/**
	 * These callbacks are invoked only through AldeLia.runOnGLThread.
	 */
	private static native void nativeOnAvailableChange(boolean availble);
	private static native void nativeOnVisibleChange(boolean visible);
	private static native void nativeOnGameWallWillClose();
	private static native void nativeOnGiveReward(String appId, int points, int amount, boolean capped, long campaignId, boolean videoReward);

}
