/*
 * Base class for HMS kits. It keeps the context, registers itself with AldeLia when constructed,
 * and provides empty lifecycle callbacks for subclasses to override. sendToNative moves each
 * result onto the GL thread before emitting it under its event name.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.aldelia.jnibridge.NativeBridge;

public class HMSBase implements PluginListener{
    protected Context mCtx;

    public HMSBase(Context ctx) {
        mCtx = ctx;
        AldeLia.addListener(this);
    }


    /**
     * Returns null for a null context and for any context that is not an Activity, such as an
     * application context.
     */
    Activity getActivity() {
        if (null == mCtx) {
            return null;
        }

        if (mCtx instanceof Activity) {
            return (Activity) mCtx;
        }

        return null;
    }

    void sendToNative(final HMSResult rst) {
        // Posts to the GL thread so that the native emit runs there and not on the thread where
        // the result arrived.
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(rst.event, rst);
            }
        });
    }

    protected void logd(String tag, String format, Object... args) {
        AldeliaLog.d(tag, format, args);
    }

    protected void loge(String tag, String format, Object... args) {
        AldeliaLog.e(tag, format, args);
    }

    public void onStart() {}
    public void onStop() {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
    /**
     * Returns false to mean the event was not handled.
     */
    public boolean onBackPressed() {return false;}
    public boolean onActivityResult (int requestCode, int resultCode, Intent data)  {return false;}
}
