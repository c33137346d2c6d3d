/*
 * Turns ad callbacks into calls on an AdMobUnit, each posted to the GL thread. A close reports
 * AD_ENDED and caches the same slot again, and a load failure reports LOAD_FAILED. A load marks
 * the slot available and reports LOADED, and an open reports CLICKED. Leaving the application is
 * ignored, and no method calls the superclass, so nothing is emitted to NativeBridge.
 */
package com.aldelia.plugin;

import com.aldelia.reflect.AdActionType;

public class PluginAdMobUnitListener extends PluginAdMobListener {

	private AdMobUnit _unit;

	public PluginAdMobUnitListener(AdMobUnit unit) {
		_unit = unit;
	}

	@Override
	public void onAdClosed(final String name) {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_unit.notifyPlayAdResult(name, AdActionType.AD_ENDED, null);
				// Starts the next load as soon as an ad closes. For a banner, cache returns early
				// because its availability flag is still set.
				_unit.cache(name);
			}
		});
	}

	@Override
	public void onAdFailedToLoad(final String name, String msg) {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_unit.notifyPlayAdResult(name, AdActionType.LOAD_FAILED, null);
			}
		});
	}

	@Override
	public void onAdLeftApplication(String name) {
	}

	@Override
	public void onAdLoaded(final String name) {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_unit.notifyAvailability(true, name);
				_unit.notifyPlayAdResult(name, AdActionType.LOADED, null);
			}
		});
	}

	@Override
	public void onAdOpened(final String name) {
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_unit.notifyPlayAdResult(name, AdActionType.CLICKED, null);
			}
		});
	}

}
