/*
 * Shared base for the HMS plugin classes: keeps the Context given at construction, derives an
 * Activity from it when possible, and hands results to NativeBridge on the GL thread.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.aldelia.jnibridge.NativeBridge;

/**
 * The constructor registers the instance with AldeLia so that lifecycle and activity-result calls
 * are forwarded here. Hooks not overridden do nothing.
 */
public class HMSBase implements PluginListener {

    protected Context mCtx = null;

    public HMSBase(Context ctx) {
        mCtx = ctx;
        AldeLia.addListener(this);
    }

    public void configure(JSON json) {

    }

    public void init() {

    }

    /**
     * Returns null both when no context was given and when the context is not an Activity, so
     * callers must check before using it.
     */
    Activity getActivity() {
        if (null == mCtx) {
            return null;
        }
        if (mCtx instanceof Activity) {
            return (Activity)mCtx;
        }
        return null;
    }

    /**
     * The emit is queued through AldeLia.runOnGLThread instead of running on the calling thread,
     * so SDK callbacks and activity results reach native code on that thread; rst.event selects
     * the event name.
     */
    void sendToNative(final HMSResult rst) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(rst.event, rst);
            }
        });
    }

    protected void logd(String tag, String fmt, Object... args) {
        AldeliaLog.d(tag, fmt, args);
    }

    protected void loge(String tag, String fmt, Object... args) {
        AldeliaLog.e(tag, fmt, args);
    }

    public void onStart() {

    };

    public void onStop() {

    };

    public void onResume() {

    };

    public void onPause() {

    };

    public void onDestroy() {

    };

    public boolean onBackPressed() {
        return false;
    };

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
};
