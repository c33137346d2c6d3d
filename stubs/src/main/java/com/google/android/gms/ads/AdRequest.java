// Stand-in for Google Mobile Ads (not the real SDK): an ad request; a load logs it, and it fails with
// ERROR_CODE_INVALID_REQUEST when the ad unit id is empty.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> testDevices;
    private final Bundle extras;
    private final boolean childDirected;

    private AdRequest(Builder b) {
        testDevices = b.testDevices;
        extras = b.extras;
        childDirected = b.childDirected;
    }

    /** Logs the load, then posts onLoaded, or onFailed with the error code, to the main looper. */
    public static void load(String adUnitId, AdRequest request, final Runnable onLoaded, final ErrorCallback onFailed) {
        Log.i("Ads", "load " + adUnitId + " " + request);
        Handler main = new Handler(Looper.getMainLooper());
        if (adUnitId == null || adUnitId.isEmpty()) {
            main.post(new Runnable() {
                public void run() { onFailed.onError(ERROR_CODE_INVALID_REQUEST); }
            });
        } else {
            // In this stub a non-empty ad unit id always loads; the real SDK fetches over the
            // network and can fail with no fill or a network error.
            main.post(onLoaded);
        }
    }

    public interface ErrorCallback {
        void onError(int code);
    }

    @Override
    public String toString() {
        return "testDevices=" + testDevices + " extras=" + extras + " childDirected=" + childDirected;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<String>();
        private final Bundle extras = new Bundle();
        private boolean childDirected;

        public Builder addTestDevice(String id) {
            testDevices.add(id);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<? extends MediationAdapter> adapter, Bundle bundle) {
            // The adapter class is ignored and all bundles merge into one; the real builder keeps
            // extras per adapter class.
            extras.putAll(bundle);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean yes) {
            childDirected = yes;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
