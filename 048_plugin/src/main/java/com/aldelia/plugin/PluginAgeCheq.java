package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.agecheq.agecheqlib.AgeCheqApi;

/**
 * AgeCheq plugin class. This class is used for verifying age of the user.
 */
public class PluginAgeCheq implements PluginListener {

    private static final String PLUGIN_LOG_TAG = "PluginAgeCheq";

    private Context     mContext;
    private String      mAppID;         // App key
    private String      mDeveloperKey;  // Developer key

    /**
     * The context must be an Activity, because check and associate cast it to one and would
     * otherwise throw ClassCastException.
     */
    public PluginAgeCheq(Context ctx) {
        mContext = ctx;
    }

    /**
     * Sets both keys or neither, so a null in either argument keeps the earlier pair and never
     * leaves a half-updated one.
     */
    public void configure(final String AppID, final String DeveloperKey) {
        if (null != AppID && null != DeveloperKey) {
            mAppID = AppID;
            mDeveloperKey = DeveloperKey;
        } else {
            Log.d(PLUGIN_LOG_TAG, "configure values error");
        }
    }


    @Override
    public void init() {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onDestroy() {}

    @Override
    public boolean onBackPressed() {
        // Returns false so the back press is not consumed and other handlers still see it.
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false because this plugin handles no activity results.
        return false;
    }


    /***
     * Runs an AgeCheq check for the given PIN and reports the result
     * through PluginHMSListener.onCheckResponse.
     *
     * @param pin AgeCheq PIN
     */
    public void check(final String pin) {

        // Both keys are still null here if configure was never called or was given a null, and
        // they go to AgeCheq as they are.
        AgeCheqApi.check((Activity)mContext, mDeveloperKey, mAppID, pin,
                new AgeCheqApi.OnCheckReturnListener() {
                    @Override
                    public void onCheckReturn(final String rtn, final String rtnmsg, final int checkType,
                                              final boolean appAuthorized, final boolean appBlocked,
                                              final int parentVerified, final boolean under13,
                                              final boolean under18,   final boolean underDevAge, final int trials) {
                        // Run callback in the game thread.
                        AldeLia.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                PluginHMSListener.onCheckResponse(rtn, rtnmsg, checkType, appAuthorized, appBlocked,
                                        parentVerified, under13, under18, underDevAge, trials);
                            }
                        });
                    }
                });
    }

    /***
     * Associates data with the given AgeCheq PIN and reports the result
     * through PluginHMSListener.onAssociateDataResponse.
     *
     * @param pin AgeCheq PIN
     * @param Data Data to associate with the PIN
     */
    public void associate(final String pin, final String Data) {

        // Same Activity cast and possibly null keys as in check.
        AgeCheqApi.associate((Activity)mContext, mDeveloperKey, mAppID, pin, Data,
                new AgeCheqApi.OnAssociateReturnListener() {
                    @Override
                    public void onAssociateReturn(final String rtn, final String rtnmsg) {
                        // Run callback in the game thread.
                        AldeLia.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                PluginHMSListener.onAssociateDataResponse(rtn, rtnmsg);
                            }
                        });
                    }
                });

    }

}
