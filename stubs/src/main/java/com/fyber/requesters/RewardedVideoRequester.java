// Stand-in for the Fyber SDK 8 (not the real SDK): asks for a rewarded video. A finished video grants COINS_PER_VIDEO coins, then runs the currency request attached to the last video request.
package com.fyber.requesters;

import android.content.Context;

import com.fyber.ads.AdFormat;

public class RewardedVideoRequester extends Requester {
    public static final double COINS_PER_VIDEO = 10;

    private static VirtualCurrencyRequester afterVideo;
    private VirtualCurrencyRequester currencyRequester;

    private RewardedVideoRequester(RequestCallback callback) {
        super(callback, AdFormat.REWARDED_VIDEO);
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester requester) {
        currencyRequester = requester;
        return this;
    }

    /**
     * Ignored here; the SDK uses it to notify the user.
     */
    public RewardedVideoRequester notifyUserOnCompletion(boolean notify) {
        return this;
    }

    @Override
    public void request(Context context) {
        afterVideo = currencyRequester;
        super.request(context);
    }

    public static void videoFinished(Context context) {
        // A fixed grant here; the SDK's reward is set by its server.
        VirtualCurrencyRequester.grant(COINS_PER_VIDEO);
        if (afterVideo != null) {
            afterVideo.request(context);
        }
    }
}
