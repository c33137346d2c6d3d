/*
 * Bridges SDK status callbacks into native code. Each of the seven interface methods wraps a call
 * to its matching static native method in a Runnable and hands it to AldeLia.runOnGLThread. The
 * class holds no fields, so a single instance can be registered with both Highway and Insights at
 * once.
 */
package com.aldelia.plugin;

import com.soomla.highway.lite.HighwayEventListener;
import com.soomla.highway.lite.insights.InsightsEventListener;

/**
 * Forwards every Highway and Insights callback to native code, always posting it through
 * AldeLia.runOnGLThread so the native handler runs on the GL thread rather than on the SDK's
 * calling thread.
 */
public class PluginSommlaGrowListener implements HighwayEventListener, InsightsEventListener {
	@Override
	public void onHighwayInitialized() {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeHighwayInitialized();
			}			
		});
	}

	@Override
	public void onHighwayConnected() {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeHighwayConnected();
			}			
		});
	}

	@Override
	public void onHighwayDisconnected() {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeHighwayDisconnected();
			}			
		});
	}

	@Override
	public void onGrowInsightsInitialized() {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeGrowInsightsInitialized();
			}			
		});
	}

	@Override
	public void onInsightsRefreshFailed() {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeInsightsRefreshFailed();
			}			
		});
	}

	@Override
	public void onInsightsRefreshFinished() {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeInsightsRefreshFinished();
			}			
		});
	}

	@Override
	public void onInsightsRefreshStarted() {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onNativeInsightsRefreshStarted();
			}			
		});
	}

    /**
     * These are implemented in native code and bound by their JNI names, so renaming the class,
     * the package or any of these methods breaks the link, and the call fails with
     * UnsatisfiedLinkError.
     */
    private static native void onNativeHighwayInitialized();
    private static native void onNativeHighwayConnected();
    private static native void onNativeHighwayDisconnected();
    private static native void onNativeGrowInsightsInitialized();
    private static native void onNativeInsightsRefreshFailed();
    private static native void onNativeInsightsRefreshFinished();
    private static native void onNativeInsightsRefreshStarted();
}
