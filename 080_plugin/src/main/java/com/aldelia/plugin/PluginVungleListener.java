/*
 * Receives Vungle SDK events and passes them to native code. Each callback except onAdUnavailable
 * copies its argument into a final local and posts a Runnable through AldeLia.runOnGLThread. That
 * Runnable calls the matching static native method. onAdUnavailable only logs the message.
 */
package com.aldelia.plugin;

import android.util.Log;

import com.vungle.publisher.EventListener;

public class PluginVungleListener implements EventListener {

  /**
   * Same tag as PluginVungle, so both classes log under one name.
   */
  static final String TAG = "PluginVungle";

  // vungle callbacks
  @Override
  public void onAdPlayableChanged(boolean isAdPlayable) {
    // called after the result of isAdPlayable() changes.
    final boolean f_isAdPlayable = isAdPlayable;
    AldeLia.runOnGLThread(new Runnable() {
          @Override
          public void run() {
            onVungleChange(f_isAdPlayable);
          }
        });
  }

  @Override
  public void onAdUnavailable(String errMessage) {
    // Only logged; native code is not told that an ad is unavailable.
    Log.d(TAG, errMessage);
  }

  @Override
  public void onAdStart() {
    // called before playing an ad
    AldeLia.runOnGLThread(new Runnable() {
      @Override
      public void run() {
        onVungleStarted();
      }
    });
  }

  @Override
  public void onAdEnd(boolean wasCallToActionClicked){
    final boolean f_clicked = wasCallToActionClicked;
    // called after playing an ad
    AldeLia.runOnGLThread(new Runnable() {
      @Override
      public void run() {
        onVungleFinished(f_clicked);
      }
    });
  }

  @Override
  public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
    // Only the completion flag is forwarded; watchedMillis and videoDurationMillis are dropped.
    final boolean f_isCompletedView = isCompletedView;
    // called after playing an ad
    AldeLia.runOnGLThread(new Runnable() {
      @Override
      public void run() {
        onVungleViewed(f_isCompletedView);
      }
    });
  }

  /**
   * These JNI entry points must be bound in a loaded native library before any callback runs, or
   * the GL-thread call throws UnsatisfiedLinkError.
   */
  private static native void onVungleChange(boolean isAdPlayable);
  private static native void onVungleStarted();
  private static native void onVungleFinished(boolean clicked);
  private static native void onVungleViewed(boolean isCompletedView);

}
