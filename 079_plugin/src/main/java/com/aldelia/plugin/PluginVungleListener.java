package com.aldelia.plugin;

import android.util.Log;

import com.vungle.publisher.EventListener;

public class PluginVungleListener implements EventListener {

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
        // Each SDK event goes to a static native method. The native library must be loaded before
        // events arrive, or the call throws UnsatisfiedLinkError.
        onVungleChange(isAdPlayable);
    }

    @Override
    public void onAdEnd(boolean wasSuccessfulView) {
        onVungleFinished(wasSuccessfulView);
    }

    @Override
    public void onAdStart() {
        onVungleStarted();
    }

    @Override
    public void onAdUnavailable(String reason) {
        // Unavailability is only logged, always, and is not passed to native code.
        Log.d(TAG, reason);
    }

    /**
     * VideoView event; forwards only the completion flag to native code.
     *
     * @param isCompletedView whether the video view was completed
     * @param watchedMillis how long the user watched
     * @param videoDurationMillis length of the video
     */
    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        onVungleViewed(isCompletedView);
    }

    private static native void onVungleChange(boolean isAdPlayable);
    private static native void onVungleStarted();
    private static native void onVungleFinished(boolean wasSuccessfulView);
    private static native void onVungleViewed(boolean isCompletedView);

    static final String TAG = "PluginVungle";
}
