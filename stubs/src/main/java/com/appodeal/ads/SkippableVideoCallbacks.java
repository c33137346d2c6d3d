// Stand-in for the Appodeal SDK 1.14 (not the real SDK): callbacks of one ad type.
package com.appodeal.ads;

public interface SkippableVideoCallbacks {
    void onSkippableVideoLoaded();

    void onSkippableVideoFailedToLoad();

    void onSkippableVideoShown();

    void onSkippableVideoFinished();

    void onSkippableVideoClosed();
}
