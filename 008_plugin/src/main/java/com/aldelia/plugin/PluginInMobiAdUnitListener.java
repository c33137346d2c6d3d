/*
 * Relays InMobi ad events to an AbstractAdUnit as availability, play-result and reward
 * notifications, tagging each with the placement string "BANNER" or "INTERSTITIAL". No handler
 * reads the SDK arguments; each one posts a Runnable that makes the calls later on the GL thread.
 * On dismissal the handler also asks the unit to load the next ad, which ties this listener to
 * PluginInMobi.
 */
package com.aldelia.plugin;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.aldelia.reflect.AdActionType;

import java.util.Map;

/**
 * Turns InMobi banner and interstitial callbacks into AbstractAdUnit notifications. Every
 * notification is posted through AldeLia.runOnGLThread, so _unit is only ever notified from the GL
 * thread.
 */
public class PluginInMobiAdUnitListener extends AldeLiaInMobiListener
{
    /**
     * Receiver of all notifications; it is set once in the constructor and read only inside posted
     * Runnables.
     */
    private AbstractAdUnit _unit;
    public PluginInMobiAdUnitListener(AbstractAdUnit unit)
    {
        _unit = unit;
    }

    @Override
    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
        // Both calls run together in one posted Runnable, so availability and the LOADED result
        // reach the unit back to back rather than as two separate tasks.
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                // For banners availability is reported before LOADED, while the interstitial
                // handler sends LOADED first; code reacting to one of them must not assume the
                // other has already arrived.
                _unit.notifyAvailability(true, "BANNER");
                _unit.notifyPlayAdResult("BANNER", AdActionType.LOADED, null);
            }
        });
    }

    @Override
    public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                _unit.notifyAvailability(false, "BANNER");
                _unit.notifyPlayAdResult("BANNER", AdActionType.LOAD_FAILED, null);
            }
        });
    }

    @Override
    public void onAdDisplayed(InMobiBanner inMobiBanner) {
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                _unit.notifyPlayAdResult("BANNER", AdActionType.AD_STARTED, null);
            }
        });
    }

    @Override
    public void onAdDismissed(InMobiBanner inMobiBanner) {
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                // After AD_ENDED the unit is cast to PluginInMobi to request another banner, so
                // _unit must be a PluginInMobi here or the cast throws ClassCastException inside
                // the GL-thread task.
                _unit.notifyPlayAdResult("BANNER", AdActionType.AD_ENDED, null);
                ((PluginInMobi) _unit).loadBanner();
            }
        });
    }

    @Override
    public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                _unit.notifyPlayAdResult("BANNER", AdActionType.CLICKED, null);
            }
        });
    }

    @Override
    public void onUserLeftApplication(InMobiBanner inMobiBanner) {
        // do nothing
    }

    @Override
    public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                // The reward map is ignored: every completed reward action reports amount 1 and
                // success true, after first sending REWARD_ENDED.
                _unit.notifyPlayAdResult("BANNER", AdActionType.REWARD_ENDED, null);
                _unit.notifyRewardResult("BANNER", 1f, true);
            }
        });
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                _unit.notifyPlayAdResult("INTERSTITIAL", AdActionType.REWARD_ENDED, null);
                _unit.notifyRewardResult("INTERSTITIAL", 1f, true);
            }
        });
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                _unit.notifyPlayAdResult("INTERSTITIAL", AdActionType.AD_STARTED, null);
            }
        });
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                // Same reload pattern as the banner: the interstitial is reloaded right after
                // AD_ENDED, which again requires _unit to be a PluginInMobi.
                _unit.notifyPlayAdResult("INTERSTITIAL", AdActionType.AD_ENDED, null);
                ((PluginInMobi) _unit).loadInterstitial();
            }
        });
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                _unit.notifyPlayAdResult("INTERSTITIAL", AdActionType.CLICKED, null);
            }
        });
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                _unit.notifyPlayAdResult("INTERSTITIAL", AdActionType.LOADED, null);
                _unit.notifyAvailability(true, "INTERSTITIAL");
            }
        });
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                // A failed load reports LOAD_FAILED and then marks the interstitial unavailable;
                // the request status is not passed on to the unit.
                _unit.notifyPlayAdResult("INTERSTITIAL", AdActionType.LOAD_FAILED, null);
                _unit.notifyAvailability(false, "INTERSTITIAL");
            }
        });
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        // do nothing
    }
}
