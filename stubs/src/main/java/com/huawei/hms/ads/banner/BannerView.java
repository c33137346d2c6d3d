// Stand-in for Huawei Ads Kit (not the real SDK): a banner, a plain coloured box that loads when it has a slot id.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

public class BannerView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adId = "";
    private AdListener listener = new AdListener();

    public BannerView(Context context) {
        super(context);
        setContentDescription("HMS banner ad");
        setOnClickListener(v -> {
            listener.onAdClicked();
            listener.onAdLeave();
        });
    }

    public void setAdId(String adId) { this.adId = adId; }
    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void setBannerAdSize(BannerAdSize size) {
        float dp = getResources().getDisplayMetrics().density;
        setMinimumWidth(size.getWidth() < 0 ? 0 : (int) (size.getWidth() * dp));
        setMinimumHeight((int) (size.getHeight() * dp));
    }

    public void loadAd(AdParam param) {
        main.post(() -> {
            if (adId == null || adId.isEmpty()) {
                listener.onAdFailed(AdParam.INVALID_REQUEST);
                return;
            }
            // A plain coloured box stands in for the ad that the real view fetches and draws.
            setBackgroundColor(Color.rgb(30, 110, 200));
            setActivated(true);
            listener.onAdLoaded();
            // Reports an impression only if the view is already shown when the ad loads; the real
            // view reports one once the ad is actually displayed.
            if (isShown()) {
                listener.onAdImpression();
            }
        });
    }
}
