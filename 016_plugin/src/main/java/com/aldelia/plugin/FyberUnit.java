/*
 * Adapts the Fyber ads SDK to the plugin's ad-unit interface. configure starts the SDK from a JSON
 * configuration, and play sends a zone to either a rewarded-video or an interstitial request. The
 * request callbacks report availability and launch the returned intent with a request code.
 * onActivityResult then maps that code and the engagement status to play or reward notifications,
 * while the currency callback reports the coin delta on its own. enabledToast is set in configure
 * and read later by playRewarded, so configure must run first for the configured value to apply;
 * every request casts the stored context to Activity.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.aldelia.reflect.AdActionType;

import java.util.HashMap;
import java.util.Map;

public class FyberUnit extends AbstractAdUnit {

    public static final String TAG = "Fyber";

    /**
     * Stays true until configure reads the "toast" key. It drives both SDK settings notifications
     * and the rewarded requester's completion notice.
     */
    private boolean enabledToast = true;

    public FyberUnit(Context ctx) {
        super(ctx);
    }

    @Override
    public String getId() {
        return TAG;
    }

    @Override
    public String identify() {
        // Joins the unit id and the SDK release string with a space, for example "Fyber " followed
        // by that release string.
        return getId() + " " + com.fyber.Fyber.RELEASE_VERSION_STRING;
    }

    /**
     * {
     *     "appid":"**********"
     *     "token":"Required Fyber security token to sign the request"
     *     "user_id":"Optional custom user id"
     *     "toast":true/false
     * }
     * @param configuration AldeLia configuration
     */
    @Override
    public void configure(JSON configuration) {
        // Any RuntimeException thrown while reading keys or starting the SDK is logged and
        // swallowed. If it is thrown after start, the SDK runs but the toast settings and
        // enabledToast keep their earlier values.
        try {
            // These framework and plugin_version entries reach the SDK through withParameters.
            Map<String, String> parameters = new HashMap<>();
            parameters.put("framework", "aldelia");
            parameters.put("plugin_version", configuration.get("version").getStringValue());
            Fyber fyber = com.fyber.Fyber.with(configuration.get("appid").getStringValue(), (Activity) _context).withParameters(parameters).withSecurityToken(configuration.get("token").getStringValue());
            String userId = configuration.get("user_id").getStringValue();
            // A null or empty user_id leaves the builder without a custom user id.
            if (userId != null && userId.length() > 0) {
                fyber = fyber.withUserId(userId);
            }
            Fyber.Settings settings = fyber.start();
            // Read only after start returns the settings; the one value sets both the completion
            // and reward notifications.
            enabledToast = configuration.get("toast").getBooleanValue();
            settings.notifyUserOnCompletion(enabledToast);
            settings.notifyUserOnReward(enabledToast);
        }
        catch (RuntimeException run) {
            Log.e(TAG, run.getLocalizedMessage());
        }
    }

    @Override
    public boolean play(String zone, JSON plc) {
        // The match ignores case, so "rewarded" also plays a rewarded video, and any other zone
        // string falls back to an interstitial. The true result does not depend on whether an ad
        // turns out to be available; that is reported later by the callbacks.
        if (zone.equalsIgnoreCase("REWARDED")) {
            playRewarded();
        }
        else {
            playInterstitial();
        }
        return true;
    }

    @Override
    public boolean available(String zone) {
        // Returns true for every zone without asking the SDK. Real availability is known only when
        // a play request's callback fires.
        return true;
    }

    protected void playRewarded() {
        // Both failure paths mark the rewarded zone unavailable and send an unrewarded result of
        // 0.0, so a caller waiting on a reward result still gets one when no video is shown.
        RequestCallback rewardCallback = new RequestCallback() {
            @Override
            public void onRequestError(RequestError requestError) {
                notifyAvailability(false, "REWARDED");
                notifyRewardResult("REWARDED", 0.0f, false);
            }

            @Override
            public void onAdAvailable(Intent intent) {
                // Launching with REWARDED_VIDEO_REQUEST_CODE lets onActivityResult send the
                // outcome to its rewarded branch.
                notifyAvailability(true, "REWARDED");
                ((Activity) _context).startActivityForResult(intent, PluginFyber.REWARDED_VIDEO_REQUEST_CODE);
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                notifyAvailability(false, "REWARDED");
                notifyRewardResult("REWARDED", 0.0f, false);
            }
        };
        // The currency requester is attached to the video request, so the coin delta arrives
        // through the callback built below.
        VirtualCurrencyRequester requester = VirtualCurrencyRequester.create(createVirtualCurrencyCallback());
        RewardedVideoRequester.create(rewardCallback).withVirtualCurrencyRequester(requester).notifyUserOnCompletion(enabledToast).request(
                (Activity)_context
        );
    }

    protected VirtualCurrencyCallback createVirtualCurrencyCallback() {
        VirtualCurrencyCallback virtualCurrencyCallback = new VirtualCurrencyCallback() {
            // Currency request and server errors are only logged, so no reward result is sent from
            // this callback when they fail.
            @Override
            public void onRequestError(RequestError requestError) {
                Log.d(TAG, "request error: " + requestError.getDescription());
            }

            @Override
            public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse) {
                // Only the delta sets the result: a delta of 5.0 reports 5.0 as rewarded, while
                // 0.0 reports amount 0 as unrewarded. The currency id, name and transaction id are
                // read but not passed on.
                double diff = virtualCurrencyResponse.getDeltaOfCoins();
                String currencyId = virtualCurrencyResponse.getCurrencyId();
                String currencyName = virtualCurrencyResponse.getCurrencyName();
                String transactionId = virtualCurrencyResponse.getLatestTransactionId();
                notifyRewardResult("REWARDED", (float) diff, diff > 0);
            }

            @Override
            public void onError(VirtualCurrencyErrorResponse virtualCurrencyError) {
                Log.d(TAG,"Virtual Currency Server error received - " + virtualCurrencyError.getErrorMessage());
            }
        };
        return virtualCurrencyCallback;
    }

    protected void playInterstitial() {
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                // Reports availability, then launches with INTERSTITIAL_REQUEST_CODE, whose return
                // onActivityResult turns into AD_ENDED.
                notifyAvailability(true, "INTERSTITIAL");
                ((Activity) _context).startActivityForResult(intent, PluginFyber.INTERSTITIAL_REQUEST_CODE);
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                // Both failure callbacks report LOAD_FAILED with no extra data and never launch an
                // activity.
                notifyAvailability(false, "INTERSTITIAL");
                notifyPlayAdResult("INTERSTITIAL", AdActionType.LOAD_FAILED, null);
            }

            @Override
            public void onRequestError(RequestError requestError) {
                notifyAvailability(false, "INTERSTITIAL");
                notifyPlayAdResult("INTERSTITIAL", AdActionType.LOAD_FAILED, null);
            }
        };
        InterstitialRequester.create(requestCallback).request((Activity)_context);
    }

    public void play() {
        // Plays an interstitial with no placement JSON.
        play("INTERSTITIAL", null);
    }

    /**
     * The lifecycle hooks are empty, so this unit takes no action on activity start, stop, resume,
     * pause or destroy.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Activity result.");
        // Each request code must match the code its launch passes to startActivityForResult:
        // INTERSTITIAL_REQUEST_CODE comes from playInterstitial and REWARDED_VIDEO_REQUEST_CODE from
        // playRewarded. The method always returns false.
        if (requestCode == PluginFyber.OFFERWALL_REQUEST_CODE) {
            // Offerwall results are only logged, and no notification is sent.
            Log.d(TAG, "onActivityResult OFFERWALL_REQUEST_CODE" + requestCode + " " + resultCode);
        }
        else if (requestCode == PluginFyber.INTERSTITIAL_REQUEST_CODE) {
            Log.d(TAG, "onActivityResult INTERSTITIAL_REQUEST_CODE" + requestCode + " " + resultCode);

            notifyPlayAdResult("INTERSTITIAL", AdActionType.AD_ENDED, null);
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == PluginFyber.REWARDED_VIDEO_REQUEST_CODE) {
            Log.d(TAG, "onActivityResult REWARDED_VIDEO_REQUEST_CODE" + requestCode + " " + resultCode);

            String status = data.getStringExtra("ENGAGEMENT_STATUS");
            // Maps the engagement status to a code; for example, "CLOSE_ABORTED" gives
            // FYB_REWARDED_VIDEO_ABORTED.
            int statusCode = PluginFyber.FYB_REWARDED_VIDEO_ERROR;
            if (status.equals("CLOSE_FINISHED")) {
                statusCode = PluginFyber.FYB_REWARDED_VIDEO_FINISHED;
            }
            else if (status.equals("CLOSE_ABORTED")) {
                statusCode = PluginFyber.FYB_REWARDED_VIDEO_ABORTED;
            }
            else if (status.equals("ERROR")) {
                statusCode = PluginFyber.FYB_REWARDED_VIDEO_ERROR;
            }

            // The amount is 0 here: the coins follow from the currency callback. Only CLOSE_FINISHED
            // counts as success; any status not listed keeps the default error status and is
            // reported as unrewarded.
            notifyRewardResult("REWARDED", 0, statusCode == PluginFyber.FYB_REWARDED_VIDEO_FINISHED);
        }

        return false;
    }
}
