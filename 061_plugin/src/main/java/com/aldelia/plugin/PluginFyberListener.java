/*
 * Forwards ad and currency events to native code. Each on* method captures its arguments in a
 * Runnable handed to AldeLia.runOnGLThread, and that Runnable calls the static native method of
 * the same name with the same values. The parameters are final so the anonymous Runnable can
 * capture them.
 */
package com.aldelia.plugin;

public class PluginFyberListener {
	
	@SuppressWarnings("unused")
	public void onVirtualCurrencyFailed(final String errorMsg) {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeVirtualCurrencyFailed(errorMsg);
			}
		});
	}

	@SuppressWarnings("unused")
	public void onVirtualCurrencySuccess(final double deltaOfCoins, final String currencyId, final String currencyName, final String latestTransactionId) {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeVirtualCurrencySuccess(deltaOfCoins, currencyId, currencyName, latestTransactionId);
			}
		});
	}

	@SuppressWarnings("unused")
	public void onOfferWallFinish(final int status) {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOfferWallFinish(status);
			}
		});
	}
	
	@SuppressWarnings("unused")
	public void onRewardedVideoAvailable(final boolean areOffersAvailable) {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRewardedVideoAvailable(areOffersAvailable);
			}
		});
	}

	@SuppressWarnings("unused")
	public void onRewardedVideoStatus(final int status, final String msg) {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRewardedVideoStatus(status, msg);
			}
		});
	}

	@SuppressWarnings("unused")
	public void onCanShowInterstitial(final boolean canShowInterstitial) {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCanShowInterstitial(canShowInterstitial);
			}
		});
	}

	@SuppressWarnings("unused")
	public void onInterstitialDidShow() {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeInterstitialDidShow();
			}
		});
	}

	@SuppressWarnings("unused")
	public void onInterstitialDismiss(final String reason) {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeInterstitialDismiss(reason);
			}
		});
	}

	/**
	 * Implemented in native code through JNI. The native symbols are bound by class name, method
	 * name and signature, so renaming, moving or changing any of these breaks the link and raises
	 * UnsatisfiedLinkError at call time.
	 */
	private static native void nativeVirtualCurrencyFailed(String errorMsg);
	private static native void nativeVirtualCurrencySuccess(double deltaOfCoins, String currencyId, String currencyName, String latestTransactionId);
	private static native void nativeOfferWallFinish(int status);
	private static native void nativeRewardedVideoAvailable(boolean areOffersAvailable);
	private static native void nativeRewardedVideoStatus(int status, String msg);
	private static native void nativeCanShowInterstitial(boolean canShowInterstitial);
	private static native void nativeInterstitialDidShow();
	private static native void nativeInterstitialDismiss(String reason);
}
