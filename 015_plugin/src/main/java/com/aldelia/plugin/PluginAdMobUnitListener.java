/*
 * Turns the wrapper's ad callbacks into results on an AdMobUnit. Each callback posts a Runnable
 * through AldeLia.runOnGLThread, so the unit is notified on that thread rather than the calling
 * one. Every callback reports an AdActionType for the ad spot.
 */
package com.aldelia.plugin;

import com.aldelia.reflect.AdActionType;

public class PluginAdMobUnitListener extends PluginAdMobListener {
    public PluginAdMobUnitListener(AdMobUnit unit) {
        _unit = unit;
    }
    private AdMobUnit _unit;

    @Override
    public void onAdClosed(final String adspot) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // After the end is reported, the closed spot is cached again so it can be shown
                // again.
                _unit.notifyPlayAdResult(adspot, AdActionType.AD_ENDED, null);
                _unit.cache(adspot);
            }
        });
    }

    @Override
    public void onAdFailedToLoad(final String adspot, String error) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The error text is dropped; only LOAD_FAILED reaches the unit.
                _unit.notifyPlayAdResult(adspot, AdActionType.LOAD_FAILED, null);
            }
        });
    }

    @Override
    public void onAdLeftApplication(final String adspot) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Leaving the application is reported as a click.
                _unit.notifyPlayAdResult(adspot, AdActionType.CLICKED, null);
            }
        });
    }

    @Override
    public void onAdLoaded(final String adspot) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Availability is updated before the LOADED result is sent.
                _unit.notifyAvailability(true, adspot);
                _unit.notifyPlayAdResult(adspot, AdActionType.LOADED, null);
            }
        });
    }

    @Override
    public void onAdOpened(final String adspot) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                _unit.notifyPlayAdResult(adspot, AdActionType.AD_STARTED, null);
            }
        });
    }
}
