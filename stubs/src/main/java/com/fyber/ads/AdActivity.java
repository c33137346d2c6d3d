// Stand-in for the Fyber SDK 8 (not the real SDK): the screen that an ad intent starts. It closes as soon as it is made, with the result the SDK's screen gives: a finished video (its coins granted first), a closed interstitial, an offer wall left.
package com.fyber.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.requesters.RewardedVideoRequester;

public class AdActivity extends Activity {
    public static final String FORMAT = "format";

    /**
     * Shows no ad and closes at once with RESULT_OK; the SDK's ad screens play the ad first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        AdFormat format = (AdFormat) getIntent().getSerializableExtra(FORMAT);
        if (format == AdFormat.REWARDED_VIDEO) {
            RewardedVideoRequester.videoFinished(this);
            result.putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED");
        } else if (format == AdFormat.INTERSTITIAL) {
            result.putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonUserClosedAd);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
