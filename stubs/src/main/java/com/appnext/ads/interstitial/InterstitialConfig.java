// Stand-in for the Appnext SDK (not the real SDK): interstitial settings, kept as given.
package com.appnext.ads.interstitial;

import com.appnext.core.Configuration;

public class InterstitialConfig extends Configuration {
    public String skipText;
    public boolean mute;
    public boolean autoPlay;
    public String creativeType;

    public void setSkipText(String text) {
        skipText = text;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCreativeType(String type) {
        creativeType = type;
    }
}
