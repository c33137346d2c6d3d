/*
 * Connects a game wall SDK and its advertiser component to native game code. configure creates the
 * wall and the advertiser once and registers this object for lifecycle callbacks. showGameWall
 * opens the wall once configure's posted task has created it. The wall reports back through the
 * Bee7GameWallManager methods, which log, may show a reward notice, and pass plain values to
 * static native methods through AldeLia.runOnGLThread. Resume, pause and destroy are forwarded to
 * whichever of the two objects exists.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bee7.gamewall.GameWallImpl;
import com.bee7.gamewall.interfaces.Bee7GameWallManager;
import com.bee7.sdk.advertiser.Advertiser;
import com.bee7.sdk.advertiser.DefaultAdvertiser;
import com.bee7.sdk.common.Reward;
import com.bee7.sdk.common.task.TaskFeedback;

public class PluginBee7 implements PluginListener, Bee7GameWallManager
{
    /**
     * In practice this must be an Activity, because getActivity casts it; any other Context throws
     * ClassCastException at the first cast.
     */
    private Context mContext;
    private GameWallImpl mGameWall = null;
    private Advertiser mAdvertiser = null;
    /**
     * Always this object. It is handed to the wall so that the wall's callbacks arrive in the
     * interface methods below.
     */
    private Bee7GameWallManager mListener = null;
    /**
     * Static, so it is shared by every instance; enableDebug on any instance changes logging for
     * all of them.
     */
    private static boolean mDebug = true;
    static final String TAG = "PluginBee7";
    /**
     * Static and never changed in the shown code; while it is true, onGiveReward also asks the
     * wall to display the reward.
     */
    private static boolean mShowRewardNotifications = true;

    protected static void LogE(String msg, Exception e)
    {
        // e must be non-null, since printStackTrace is called on it after logging.
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg)
    {
        if (mDebug)
        {
            Log.d(TAG, msg);
        }
    }

    public PluginBee7(Context context)
    {
        mContext = context;
        mListener = this;
    }

    private Activity getActivity()
    {
        return (Activity)mContext;
    }

    /**
     * Registers the listener first and then posts the creation work. The null checks inside the
     * runnable make repeat calls keep the existing wall and advertiser, so an appId passed later
     * is ignored.
     */
    public void configure(final String appId)
    {
        AldeLia.addListener(this);
        try
        {
            AldeLia.runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (null == mGameWall)
                    {
                        mGameWall = new GameWallImpl(mContext,
                                mListener, appId);
                        // Hands the activity's launch intent to the wall right after it is
                        // created.
                        mGameWall.checkForClaimData(getActivity().getIntent());
                    }

                    if (null == mAdvertiser)
                    {
                        mAdvertiser = new DefaultAdvertiser();
                        mAdvertiser.setContext(mContext);
                        mAdvertiser.setApiKey("YOUR_BEE7_API_KEY");
                        // The start is asynchronous. The feedback only logs progress and leaves
                        // onResults empty, so nothing in this class waits on or uses the outcome.
                        mAdvertiser.start(new TaskFeedback<Boolean>()
                        {
                            @Override
                            public void onStart()
                            {
                                LogD("Claiming...");
                            }

                            @Override
                            public void onCancel()
                            {
                                LogD("Canceled claiming");
                            }

                            @Override
                            public void onResults(Boolean result)
                            {

                            }

                            @Override
                            public void onFinish(Boolean result)
                            {
                                LogD("Claimed reward: " + result);
                            }

                            @Override
                            public void onError(Exception err)
                            {
                                LogD("Error starting: " + err.toString());
                            }
                        });
                    }
                }
            });
        }
        catch (Exception e)
        {
            // An exception thrown while posting the work is only printed; no state is changed.
            e.printStackTrace();
        }
    }

    public void enableDebug(boolean value)
    {
        mDebug = value;
    }

    public void showGameWall()
    {
        try
        {
            AldeLia.runOnMainThread(new Runnable()
            {
                public void run()
                {
                    // Before configure's runnable has run, this does nothing, so an early request
                    // is dropped rather than queued.
                    if (mGameWall != null)
                    {
                        mGameWall.show(getActivity());
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // ============= implement GameWallManager interface
    @Override
    public void onGiveReward(final Reward reward)
    {
        LogD("Received reward: " + reward.toString());

        if (mShowRewardNotifications)
        {
            try
            {
                AldeLia.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Runs on the main-thread path, separately from the native notification
                        // below, so the two are not ordered relative to each other.
                        PluginBee7.this.mGameWall.showReward(reward, PluginBee7.this.getActivity());
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }


        // Every field is read now, so the posted runnable gives nativeOnGiveReward only primitives
        // and a String rather than the Reward object.
        final long bee7Points = reward.getBee7Points();
        final long virtualCurrencyAmount = reward.getVirtualCurrencyAmount();
        final String appId = reward.getAppId();
        final boolean capped = reward.isCapped();
        final long campaignId = reward.getCampaignId();
        final boolean videoReward = reward.isVideoReward();

        AldeLia.runOnGLThread(new Runnable()
        {
            public void run()
            {
                PluginBee7.nativeOnGiveReward(appId, bee7Points, virtualCurrencyAmount, capped, campaignId, videoReward);
            }
        });


    }

    @Override
    public void onAvailableChange(final boolean isAvailable)
    {
        LogD("onAvailableChange " + isAvailable);

        AldeLia.runOnGLThread(new Runnable()
        {
            public void run()
            {
                PluginBee7.nativeOnAvailableChange(isAvailable);
            }
        });
    }

    @Override
    public void onVisibleChange(final boolean isVisible, boolean isGameWall)
    {
        LogD("onVisibleChange: " + isVisible + " " + isGameWall);

        // Visibility changes for anything other than the game wall stop here and never reach
        // native code.
        if (isGameWall == false)
        {
            return;
        }

        AldeLia.runOnGLThread(new Runnable()
        {
            public void run()
            {
                PluginBee7.nativeOnVisibleChange(isVisible);
            }
        });
    }

    @Override
    public boolean onGameWallWillClose()
    {
        LogD("onGameWallWillClose");

        AldeLia.runOnGLThread(new Runnable()
        {
            public void run()
            {
                PluginBee7.nativeOnGameWallWillClose();
            }
        });

        // Always returns true once the native notification has been queued.
        return true;
    }

    @Override
    public void onReportingId(final String reportingId, final long reportingIdTs)
    {
        // Only logged; the reporting id is not passed on.
        LogD("onReportingId " + reportingId + " " + reportingIdTs);
    }

    /**
     * No work on start or stop; the wall and the advertiser are driven only from resume, pause and
     * destroy.
     */
    public void onStart()
    {
    }

    public void onStop()
    {
    }

    public void onResume()
    {
        // Each object is resumed only if configure has created it, so this is a no-op before
        // configure.
        LogD("onResume");

        if (mGameWall != null)
        {
            mGameWall.resume();
        }

        if (mAdvertiser != null)
        {
            mAdvertiser.resume();
        }
    }

    public void onPause()
    {
        LogD("onPause");

        if (mGameWall != null)
        {
            mGameWall.pause();
        }
        if (mAdvertiser != null)
        {
            mAdvertiser.pause();
        }
    }

    public void onDestroy()
    {
        LogD("onDestroy");

        // Both fields keep their references afterwards, so configure's null checks would not
        // create new objects.
        if (mGameWall != null)
        {
            mGameWall.destroy();
        }

        if (mAdvertiser!= null)
        {
            mAdvertiser.stop();
        }
    }

    public boolean onBackPressed()
    {
        LogD("onBackPressed");
        if (mGameWall != null)
        {
            // True means the wall consumed the back press, and the caller should not handle it
            // again.
            if (mGameWall.onBackPressed())
            {
                return true;
            }
        }

        // Returns false when there is no wall or the wall did not handle the press.
        return false;
    }

    /**
     * Activity results are never handled here, so the method always returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogD("onActivityResult");
        return false;
    }

    /**
     * Implemented in native code and called only from runnables posted through
     * AldeLia.runOnGLThread in the callbacks above.
     */
    private static native void nativeOnAvailableChange(boolean isAvailable);
    private static native void nativeOnVisibleChange(boolean isVisible);
    private static native void nativeOnGameWallWillClose();
    private static native void nativeOnGiveReward(String appId, long bee7Points, long virtualCurrencyAmount, boolean capped, long campaignId, boolean videoReward);
}
