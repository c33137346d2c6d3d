// Stand-in for the Appnext SDK (not the real SDK): video settings, kept as given.
package com.appnext.ads.fullscreen;

import com.appnext.core.Configuration;

public class VideoConfig extends Configuration {
    public String progressType;
    public String progressColor;
    public boolean showClose;
    public String videoLength;

    public void setProgressType(String type) {
        progressType = type;
    }

    public void setProgressColor(String color) {
        progressColor = color;
    }

    public void setShowClose(boolean show) {
        showClose = show;
    }

    public void setVideoLength(String length) {
        videoLength = length;
    }
}
