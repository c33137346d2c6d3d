// Stand-in for the Fyber SDK 8 (not the real SDK): an ad request. Once Fyber has started it answers on the main looper with an intent for the stand-in's ad screen, else with an error.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdActivity;
import com.fyber.ads.AdFormat;

public abstract class Requester {
    private final RequestCallback callback;
    private final AdFormat format;

    Requester(RequestCallback callback, AdFormat format) {
        this.callback = callback;
        this.format = format;
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public void request(final Context context) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!Fyber.isStarted()) {
                    callback.onRequestError(RequestError.SDK_NOT_STARTED);
                    return;
                }
                // Always offers an ad once started, so onAdNotAvailable never comes here; the SDK
                // asks its servers first.
                callback.onAdAvailable(new Intent(context, AdActivity.class).putExtra(AdActivity.FORMAT, format));
            }
        });
    }
}
