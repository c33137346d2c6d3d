// Stand-in for the Appodeal SDK 1.14 (not the real SDK): callbacks of one ad type.
package com.appodeal.ads;

public interface BannerCallbacks {
    void onBannerLoaded();

    void onBannerFailedToLoad();

    void onBannerShown();

    void onBannerClicked();
}
