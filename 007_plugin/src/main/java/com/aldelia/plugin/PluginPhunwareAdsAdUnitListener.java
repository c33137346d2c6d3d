/*
 * Holds the ad unit given at construction in a private field.
 */
package com.aldelia.plugin;

public class PluginPhunwareAdsAdUnitListener {
    private AbstractAdUnit _unit;

    public PluginPhunwareAdsAdUnitListener(AbstractAdUnit unit) {
        _unit = unit;
    }
}
