// Stand-in for the Unity Ads 3 SDK (not the real SDK): a banner load hands the listener a plain
// view, which destroy() takes off the screen again; callbacks come on the main looper. A load before
// a banner listener is set has nobody to tell and does nothing.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.services.banners.view.BannerPosition;

public final class UnityBanners {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static IUnityBannerListener listener;
    private static BannerPosition position = BannerPosition.BOTTOM_CENTER;
    private static TextView banner;
    private static String placement;

    public static void setBannerListener(IUnityBannerListener l) {
        listener = l;
    }

    public static void setBannerPosition(BannerPosition p) {
        position = p;
    }

    public static void loadBanner(Activity activity) {
        loadBanner(activity, "banner");
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        main.post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                destroy();
                placement = placementId;
                // A plain grey view reading Ad replaces the creative that Unity Ads loads from its
                // servers.
                banner = new TextView(activity);
                banner.setText("Ad");
                banner.setTextColor(Color.WHITE);
                banner.setBackgroundColor(Color.DKGRAY);
                int gravity = position.name().startsWith("TOP") ? Gravity.TOP : position == BannerPosition.CENTER ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
                gravity |= position.name().endsWith("LEFT") ? Gravity.LEFT : position.name().endsWith("RIGHT") ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
                banner.setLayoutParams(new FrameLayout.LayoutParams(320, 50, gravity));
                listener.onUnityBannerLoaded(placementId, banner);
                listener.onUnityBannerShow(placementId);
            }
        });
    }

    public static void destroy() {
        if (banner == null) {
            return;
        }
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
        listener.onUnityBannerUnloaded(placement);
    }
}
