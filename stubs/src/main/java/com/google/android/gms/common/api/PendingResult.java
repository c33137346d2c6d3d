// Stand-in for Google Play services' PendingResult (not the real SDK): the work is done when the call
// is made, on a connected client only, and its result reaches the callback on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(GoogleApiClient client, Supplier<R> work) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        result = work.get();
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
