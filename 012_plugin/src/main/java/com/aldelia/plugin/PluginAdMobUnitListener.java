/*
 * Overrides every PluginAdMobListener callback to drive an AdMobUnit instead of emitting bridge
 * events. Each callback posts a Runnable to the GL thread, which reports an AdActionType result or
 * a reward on the unit. For example, a closed ad reports AD_ENDED and then caches the same name
 * again.
 */
package com.aldelia.plugin;

import com.aldelia.reflect.AdActionType;

public class PluginAdMobUnitListener extends PluginAdMobListener {
    private AdMobUnit _unit;

    public PluginAdMobUnitListener(AdMobUnit u) {
        this._unit = u;
    }

    /**
     * AD_ENDED is reported first, then the same name is cached again for the next play.
     */
    public void onAdClosed(final String name) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                _unit.notifyPlayAdResult(name, AdActionType.AD_ENDED, null);
                _unit.cache(name);
            }
        });
    }

    /**
     * The failure message is dropped; only LOAD_FAILED reaches the unit.
     */
    public void onAdFailedToLoad(final String name, final String msg) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                _unit.notifyPlayAdResult(name, AdActionType.LOAD_FAILED, null);
            }
        });
    }

    /**
     * Leaving the application is reported as CLICKED.
     */
    public void onAdLeftApplication(final String name) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                _unit.notifyPlayAdResult(name, AdActionType.CLICKED, null);
            }
        });
    }

    public void onAdLoaded(final String name) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                // Availability is set to true before the LOADED result is reported.
                _unit.notifyAvailability(true, name);
                _unit.notifyPlayAdResult(name, AdActionType.LOADED, null);
            }
        });
    }

    public void onAdOpened(final String name) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                _unit.notifyPlayAdResult(name, AdActionType.AD_STARTED, null);
            }
        });
    }

    /**
     * The currency is dropped and the amount is narrowed to float. Any exception from
     * notifyRewardResult is printed and swallowed inside the GL-thread Runnable.
     */
    public void onReward(final String name, final String currency, final double amount) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    _unit.notifyRewardResult(name, (float)amount, true);
                } catch(Exception x) {
                    x.printStackTrace();
                }
            }
        });
    }
}
