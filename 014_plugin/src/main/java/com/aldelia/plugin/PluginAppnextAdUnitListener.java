/*
 * Turns Appnext callbacks, keyed by ad name, into calls on the owning PluginAppnext unit. Video
 * callbacks reuse the ad ones for load, click and error. A closed video refreshes only that video
 * by name, while a closed ad refreshes all ads.
 */
package com.aldelia.plugin;

import com.aldelia.reflect.AdActionType;

/**
 * Hands Appnext's callbacks to the unit instead of the engine: a load or an error sets the ad's
 * availability, a closed ad is loaded again, and a rewarded video that plays to its end gives one
 * reward.
 */
public class PluginAppnextAdUnitListener extends AldeLiaAppnextListener {
    private PluginAppnext _unit;

    public PluginAppnextAdUnitListener(PluginAppnext unit) {
        _unit = unit;
    }

    @Override
    public void onAdLoaded(String name) {
        _unit.notifyAvailability(true, name);
        _unit.notifyPlayAdResult(name, AdActionType.LOADED, null);
    }

    @Override
    public void onAdClicked(String name) {
        _unit.notifyPlayAdResult(name, AdActionType.CLICKED, null);
    }

    @Override
    public void onAdClosed(String name) {
        // The ad is marked unavailable and AD_ENDED is sent before the reload starts.
        _unit.notifyAvailability(false, name);
        _unit.notifyPlayAdResult(name, AdActionType.AD_ENDED, null);
        _unit.refreshAds();
    }

    @Override
    public void onAdError(String name, String error) {
        _unit.notifyAvailability(false, name);
        _unit.notifyPlayAdResult(name, AdActionType.LOAD_FAILED, error);
    }

    @Override
    public void onVideoLoaded(String name) {
        onAdLoaded(name);
    }

    @Override
    public void onVideoClicked(String name) {
        onAdClicked(name);
    }

    @Override
    public void onVideoClosed(String name) {
        _unit.notifyAvailability(false, name);
        _unit.notifyPlayAdResult(name, AdActionType.AD_ENDED, null);
        _unit.refreshVideo(name);
    }

    @Override
    public void onVideoError(String name, String error) {
        onAdError(name, error);
    }

    @Override
    public void onVideoEnded(String name) {
        // Reads the ad's "type" from the unit's config at ads, then name, then type. Only
        // "reward", in any case, pays. Example: an ad configured as "Reward" gives
        // notifyRewardResult(name, 1, true), while "video" gives nothing.
        if (_unit._adunit_config.get("ads", name, "type").getStringValue().equalsIgnoreCase("reward")) {
            _unit.notifyRewardResult(name, 1, true);
        }
    }
}
