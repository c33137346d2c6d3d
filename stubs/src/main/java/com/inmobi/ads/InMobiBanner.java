// Stand-in for the InMobi SDK 5 (not the real SDK): a banner view, a plain solid placeholder. A load after the SDK is initialised, with a valid placement id, succeeds on the main looper; a tap reports an interaction.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class InMobiBanner extends View {
    public enum AnimationType { ANIMATION_OFF, ANIMATION_ALPHA, ROTATE_HORIZONTAL_AXIS, ROTATE_VERTICAL_AXIS }

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner inMobiBanner);

        void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus);

        void onAdDisplayed(InMobiBanner inMobiBanner);

        void onAdDismissed(InMobiBanner inMobiBanner);

        void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map);

        void onUserLeftApplication(InMobiBanner inMobiBanner);

        void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map);
    }

    private final long placementId;
    private BannerAdListener listener;
    public Map<String, String> extras;
    public String keywords;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.rgb(0, 120, 200));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<Object, Object> params = new HashMap<Object, Object>();
                params.put("placement", InMobiBanner.this.placementId);
                listener.onAdInteraction(InMobiBanner.this, params);
            }
        });
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(placementId);
                if (failure == null) {
                    listener.onAdLoadSucceeded(InMobiBanner.this);
                } else {
                    listener.onAdLoadFailed(InMobiBanner.this, failure);
                }
            }
        });
    }

    public void disableHardwareAcceleration() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Ignored here; the SDK animates banner refreshes with this type.
     */
    public void setAnimationType(AnimationType animationType) {
    }

    /**
     * Ignored, so a banner here never refreshes; the SDK refreshes banners by itself unless this
     * is turned off.
     */
    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * Ignored here; the SDK waits this many seconds between refreshes.
     */
    public void setRefreshInterval(int interval) {
    }
}
