/*
 * Supplies empty bodies for the InMobi banner and interstitial listener callbacks, so one object
 * can be registered with either ad kind and a subclass overrides only the events it handles.
 * Overloads share names and are told apart by their first parameter, InMobiBanner or
 * InMobiInterstitial, so an override must match that type to replace the intended callback.
 */
package com.aldelia.plugin;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

/**
 * Not abstract and with no fields, so a plain instance ignores each event it receives until a
 * subclass overrides the method.
 */
public class AldeLiaInMobiListener implements InMobiBanner.BannerAdListener, InMobiInterstitial.InterstitialAdListener
{
    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
    }

    public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
    }

    public void onAdDisplayed(InMobiBanner inMobiBanner) {
    }

    public void onAdDismissed(InMobiBanner inMobiBanner) {
    }

    public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
    }

    public void onUserLeftApplication(InMobiBanner inMobiBanner) {
    }

    public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
    }

    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
    }

    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
    }

    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
    }

    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
    }

    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
    }

    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
    }

    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
    }
}
