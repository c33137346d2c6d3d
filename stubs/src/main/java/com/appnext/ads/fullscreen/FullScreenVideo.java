// Stand-in for the Appnext SDK (not the real SDK): a full-screen video; it plays to its end before it closes.
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;
import com.appnext.core.callbacks.OnVideoEnded;

public class FullScreenVideo extends Ad {
    public final VideoConfig config;
    private OnVideoEnded onVideoEnded;

    public FullScreenVideo(Context context, String placementId, VideoConfig config) {
        super(context, placementId);
        this.config = config;
    }

    public void setOnVideoEndedCallback(OnVideoEnded callback) {
        onVideoEnded = callback;
    }

    @Override
    protected void played() {
        if (onVideoEnded != null) {
            onVideoEnded.videoEnded();
        }
    }
}
