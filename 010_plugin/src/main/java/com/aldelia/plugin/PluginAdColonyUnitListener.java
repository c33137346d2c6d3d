/*
 * Reports AdColony events for a PluginAdColony unit through the unit's notify methods, mirroring
 * the unit's own callbacks. It holds no zone state: it reads the unit's _current_zone and
 * _adStartActionType, which __playImpl sets before showing an ad. It replays the unit's
 * _requested_zone when availability changes. Result notifications are posted to the GL thread,
 * while the replay goes to the main thread.
 */
package com.aldelia.plugin;

import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.aldelia.reflect.AdActionType;

public class PluginAdColonyUnitListener extends AbstractAdColonyListener {

    /**
     * Unit whose fields and notify methods every callback uses. It is set once in the constructor.
     */
    private PluginAdColony _unit;

    public PluginAdColonyUnitListener(PluginAdColony unit) {
        _unit = unit;
    }

    /* ----- AdColonyAdAvailabilityListener Callback ----- */

    @Override
    public void onAdColonyAdAvailabilityChange(final boolean available, final String zone_id) {

        // Availability is reported synchronously, then a LOADED or LOAD_FAILED result keyed by the
        // AdColony zone id follows on the GL thread.
        _unit.notifyAdsAvailable(available, zone_id);

        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AdActionType action_type = available ? AdActionType.LOADED : AdActionType.LOAD_FAILED;
                _unit.notifyPlayAdResult(zone_id, action_type, null);
            }
        });

        // someone has requested an ad
        if (null != _unit._requested_zone) {
            // Any availability change replays the unit's pending requested zone on the main
            // thread, whichever zone changed.
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    _unit.__playImpl(_unit._requested_zone);
                }
            });
        }
    }


    /* ----- AdColonyAdListener Callback ----- */

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
        final AdColonyAd ad = adColonyAd;
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Rewarded zones map to REWARD_CANCELED or REWARD_ENDED and other zones to
                // AD_CANCELED or AD_ENDED, depending on ad.canceled(). The current zone is read
                // when the runnable runs.
                AdActionType action_type = _unit._current_zone.rewarded() ? (ad.canceled() ? AdActionType.REWARD_CANCELED : AdActionType.REWARD_ENDED) :
                        (ad.canceled() ? AdActionType.AD_CANCELED : AdActionType.AD_ENDED);

                _unit.notifyPlayAdResult(_unit._current_zone.name, action_type, ad);
            }
        });
    }

    /* ----- AdColonyAdListener Callback ----- */

    @Override
    public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
        final AdColonyAd ad = adColonyAd;
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Reports REWARD_STARTED or AD_STARTED, whichever __playImpl stored for this ad.
                _unit.notifyPlayAdResult(_unit._current_zone.name, _unit._adStartActionType, ad);
            }
        });
    }

    /* ----- AdColonyV4VCListener Callback ----- */

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {
        final AdColonyV4VCReward reward = adColonyV4VCReward;

        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                // REWARD_ENDED carries the zone name as payload. A failing reward notification is
                // printed and dropped so the runnable completes. Unlike the unit's own callback,
                // this one forwards the event nowhere else.
                _unit.notifyPlayAdResult(_unit._current_zone.name, AdActionType.REWARD_ENDED, _unit._current_zone.name);
                try {
                    _unit.notifyRewardResult(reward.name(), reward.amount(), reward.success());
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
        });
    }

}
