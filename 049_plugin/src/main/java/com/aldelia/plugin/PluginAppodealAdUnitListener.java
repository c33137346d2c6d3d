/*
 * Turns Appodeal SDK callbacks into ad unit notifications: each callback calls notifyPlayAdResult
 * on the wrapped unit with a zone name and an action, using the same names getStyleForZone
 * accepts. PluginAppodeal installs one of these in configure, passing itself. Skippable and
 * non-skippable video both report as VIDEO. The closed callbacks for rewarded and video ads report
 * nothing, while interstitial close reports the end.
 */
package com.aldelia.plugin;

import com.aldelia.reflect.AdActionType;

public class PluginAppodealAdUnitListener implements PluginAppodealDelegate {
    /**
     * Receives every notification; a null unit would make each callback throw
     * NullPointerException.
     */
    private AbstractAdUnit _unit;
    public PluginAppodealAdUnitListener(AbstractAdUnit unit) {
        _unit = unit;
    }

    @Override
    public void onBannerLoaded() {
        // Banners report LOADED, LOAD_FAILED, AD_STARTED and CLICKED, but never AD_ENDED.
        _unit.notifyPlayAdResult("BANNER", AdActionType.LOADED,null);
    }

    @Override
    public void onBannerFailedToLoad() {
        _unit.notifyPlayAdResult("BANNER",  AdActionType.LOAD_FAILED,null);
    }

    @Override
    public void onBannerShown() {
        _unit.notifyPlayAdResult("BANNER",  AdActionType.AD_STARTED,null);
    }

    @Override
    public void onBannerClicked() {
        _unit.notifyPlayAdResult("BANNER", AdActionType.CLICKED,null);
    }

    @Override
    public void onInterstitialLoaded(boolean isPrecache) {
        // isPrecache is ignored, so precache loads and regular loads report the same LOADED event.
        _unit.notifyPlayAdResult("INTERSTITIAL", AdActionType.LOADED, null);
    }

    @Override
    public void onInterstitialFailedToLoad() {
        _unit.notifyPlayAdResult("INTERSTITIAL", AdActionType.LOAD_FAILED, null);
    }

    @Override
    public void onInterstitialShown() {
        _unit.notifyPlayAdResult("INTERSTITIAL", AdActionType.AD_STARTED,null);
    }

    @Override
    public void onInterstitialClicked() {
        _unit.notifyPlayAdResult("INTERSTITIAL", AdActionType.CLICKED, null);
    }

    @Override
    public void onInterstitialClosed() {
        // For interstitials, closing is what marks AD_ENDED, unlike the video kinds, which use
        // their finished callbacks.
        _unit.notifyPlayAdResult("INTERSTITIAL", AdActionType.AD_ENDED, null);
    }

    @Override
    public void onRewardedVideoLoaded() {
        _unit.notifyPlayAdResult("REWARDED", AdActionType.LOADED, null);
    }

    @Override
    public void onRewardedVideoFailedToLoad() {
        _unit.notifyPlayAdResult("REWARDED", AdActionType.LOAD_FAILED, null);
    }

    @Override
    public void onRewardedVideoShown() {
        _unit.notifyPlayAdResult("REWARDED",  AdActionType.AD_STARTED, null);
    }

    @Override
    public void onRewardedVideoFinished(int amount, String name) {
        // AD_ENDED is reported first, then the reward with its name and amount, passing true.
        _unit.notifyPlayAdResult("REWARDED", AdActionType.AD_ENDED,null);
        _unit.notifyRewardResult(name, amount, true);
    }

    /**
     * Closing sends nothing, so a rewarded video closed before it finishes produces neither
     * AD_ENDED nor a reward.
     */
    @Override
    public void onRewardedVideoClosed() {

    }

    @Override
    public void onSkippableVideoLoaded() {
        // Shares the VIDEO zone with the non-skippable callbacks, so listeners cannot tell the two
        // kinds apart.
        _unit.notifyPlayAdResult("VIDEO", AdActionType.LOADED, null);
    }

    @Override
    public void onSkippableVideoFailedToLoad() {
       _unit.notifyPlayAdResult("VIDEO", AdActionType.LOAD_FAILED, null);
    }

    @Override
    public void onSkippableVideoShown() {
        _unit.notifyPlayAdResult("VIDEO", AdActionType.AD_STARTED, null);
    }

    @Override
    public void onSkippableVideoFinished() {
        // Finishing, not closing, reports AD_ENDED for skippable video; the closed callback below
        // is empty.
        _unit.notifyPlayAdResult("VIDEO", AdActionType.AD_ENDED,null);
    }

    @Override
    public void onSkippableVideoClosed() {
        
    }

    @Override
    public void onNonSkippableVideoLoaded() {
        _unit.notifyPlayAdResult("VIDEO", AdActionType.LOADED, null);
    }

    @Override
    public void onNonSkippableVideoFailedToLoad() {
        _unit.notifyPlayAdResult("VIDEO",  AdActionType.LOAD_FAILED, null);
    }

    @Override
    public void onNonSkippableVideoShown() {
        _unit.notifyPlayAdResult("VIDEO", AdActionType.AD_STARTED,null);
    }

    @Override
    public void onNonSkippableVideoFinished() {
        // Same AD_ENDED-on-finish rule as skippable video; closing reports nothing.
        _unit.notifyPlayAdResult("VIDEO", AdActionType.AD_ENDED, null);
    }

    @Override
    public void onNonSkippableVideoClosed() {
        
    }
}
