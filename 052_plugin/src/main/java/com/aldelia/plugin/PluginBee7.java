/*
 * Connects the game wall SDK to native code and forwards host lifecycle events to it.
 * configure(key) registers this object with AldeLia, then creates one GameWallImpl on the main
 * thread. The wall receives whatever listener mListener holds at that moment, so the ad-unit path
 * configure(JSON) must swap the listener first. Callbacks to this object copy their data and pass
 * it to native functions on the GL thread. Work on the wall's UI, showing the wall or a reward,
 * runs on the main thread.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bee7.gamewall.GameWallImpl;
import com.bee7.gamewall.interfaces.Bee7GameWallManager;
import com.bee7.sdk.advertiser.Advertiser;
import com.bee7.sdk.common.Reward;

/**
 * Bridges the Bee7 game wall to native code and receives AldeLia lifecycle events. Wall events go
 * to mListener, which is either this object or an ad-unit listener.
 */
public class PluginBee7 extends AbstractAdUnit implements PluginListener, Bee7GameWallManager {
    private Context mContext;
    private GameWallImpl mGameWall = null;
    private Advertiser mAdvertiser = null;
    /**
     * The wall is given this listener only when it is created, so changing the field later does
     * not affect a wall that already exists.
     */
    private Bee7GameWallManager mListener = null;

    public PluginBee7(Context context) {
        super(context);
        mContext = context;
        mListener = this;
    }

    @Override
    public void configure(JSON json) {
        super.configure(json);
        String key = json.get("key").getStringValue();
        // When configured as an ad unit, callbacks go through the ad unit listener
        mListener = new PluginBee7AdUnitListener(this);
        // The listener is swapped before this call because the wall captures mListener when it is
        // built.
        configure(key);
    }

    private Activity getActivity() {
        // Requires the constructor's context to be an Activity, or the cast throws
        // ClassCastException.
        return (Activity) mContext;
    }

    public void configure(final String key) {
        AldeLia.addListener(this);

        try {
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The wall is created only once. Repeated configure calls, and any different
                    // key they pass, are ignored after the first.
                    if (mGameWall == null) {
                        mGameWall = new GameWallImpl(mContext, mListener, key);
                        // Passes the activity's launch intent to the wall right after creation.
                        mGameWall.checkForClaimData(getActivity().getIntent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showGameWall() {
        try {
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Before configure has created the wall, the request is silently skipped.
                    if (mGameWall != null)
                        mGameWall.show(getActivity());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showReward(final Reward reward) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Requires configure to have created mGameWall before a reward is shown.
                mGameWall.showReward(reward, getActivity());
            }
        });
    }

    @Override
    public void onGiveReward(final Reward reward) {
        AldeliaLog.d(BEE7_TAG, "Received reward: " + reward.toString());

        if (mShowRewardNotifications) {
            showReward(reward);
        }

        // The reward's fields are read now and captured as finals, so the GL-thread runnable uses
        // only these copied values.
        final int points = reward.getBee7Points();
        final int amount = reward.getVirtualCurrencyAmount();
        final String appId = reward.getAppId();
        final boolean isCapped = reward.isCapped();
        final long campaignId = reward.getCampaignId();
        final boolean videoReward = reward.isVideoReward();

        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnGiveReward(appId, points, amount, isCapped, campaignId, videoReward);
            }
        });
    }

    @Override
    public void onAvailableChange(final boolean available) {
        AldeliaLog.d(BEE7_TAG, "onAvailableChange " + available);

        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnAvailableChange(available);
            }
        });
    }

    @Override
    public void onVisibleChange(final boolean visible, boolean isGameWall) {
        AldeliaLog.d(BEE7_TAG, "onVisibleChange: " + visible + " " + isGameWall);

        // Only game-wall visibility reaches native code. Other visibility changes are just logged.
        if (isGameWall) {
            AldeLia.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                nativeOnVisibleChange(visible);
                }
            });
        }
    }

    @Override
    public boolean onGameWallWillClose() {
        AldeliaLog.d(BEE7_TAG, "onGameWallWillClose");

        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnGameWallWillClose();
            }
        });
        // Returns true immediately. The native notification is only queued on the GL thread and
        // has not run yet.
        return true;
    }

    @Override
    public void onReportingId(String reportingId, long reportingIdTs) {
        AldeliaLog.d(BEE7_TAG, "onReportingId " + reportingId + " " + reportingIdTs);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
        AldeliaLog.d(BEE7_TAG, "onResume");

        if (mGameWall != null) {
            mGameWall.resume();
        }
        if (mAdvertiser != null) {
            mAdvertiser.resume();
        }
    }

    @Override
    public void onPause() {
        AldeliaLog.d(BEE7_TAG, "onPause");

        if (mGameWall != null) {
            mGameWall.pause();
        }
        if (mAdvertiser != null) {
            mAdvertiser.pause();
        }
    }

    @Override
    public void onDestroy() {
        AldeliaLog.d(BEE7_TAG, "onDestroy");

        if (mGameWall != null) {
            mGameWall.destroy();
        }
        if (mAdvertiser != null) {
            mAdvertiser.stop();
        }
    }

    @Override
    public boolean onBackPressed() {
        AldeliaLog.d(BEE7_TAG, "onBackPressed");

        boolean result = true;
        // Returns false only when a wall exists and refuses the back press. With no wall the
        // result is true.
        if (mGameWall != null && !mGameWall.onBackPressed()) {
            result = false;
        }
        return result;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        AldeliaLog.d(BEE7_TAG, "onActivityResult");

        // Activity results are not handled here, so this always reports false.
        return false;
    }

    public String getId() {
        return BEE7_TAG;
    }

    private static native void nativeOnAvailableChange(boolean available);
    private static native void nativeOnVisibleChange(boolean visible);
    private static native void nativeOnGameWallWillClose();
    private static native void nativeOnGiveReward(String appId, int points, int amount, boolean isCapped, long campaignId, boolean isVideoReward);

    public static final String BEE7_TAG = "Bee7";
    /**
     * The flag is static and shared by every instance. When true, onGiveReward also displays the
     * reward through the wall.
     */
    private static boolean mShowRewardNotifications = true;

    @Override
    public String identify() {
        return "Unit 1.0";
    }

    @Override
    public boolean play(String placement, JSON jsonDict) {
        // Placement and options are ignored. This returns true even if no wall has been
        // configured, in which case nothing is shown.
        play();
        return true;
    }

    public void play() {
        showGameWall();
    }

    @Override
    public boolean available(String placement) {
        // Reports availability for every placement without consulting onAvailableChange.
        return true;
    }

    @Override
    public void cacheControl(JSON jsonDict) {

    }
}
