/*
 * Drives AdColony ads for the plugin's ad unit. Configuration reads zones from JSON, registers
 * them with the AdColony SDK on the main thread and records a default non-rewarded zone. Playing
 * looks a zone up by its configured name, stores it as the current zone and shows a video or
 * rewarded (V4VC) ad on the main thread. SDK callbacks arrive either on this object or on the
 * listener chosen by initialize or configure, and become availability, play-result and reward
 * notifications posted to the GL thread. Those callbacks read _current_zone and
 * _adStartActionType, so they rely on __playImpl having set both before the ad starts.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.aldelia.reflect.AdActionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PluginAdColony extends AbstractAdUnit implements
        AdColonyAdAvailabilityListener,
        AdColonyV4VCListener,
        AdColonyAdListener {

    public static final String TAG = "AdColony";

    /**
     * Settings for one configured zone. name is the key from the JSON "ads" object and id is the
     * AdColony zone id, so lookups by name and SDK calls by id use different fields.
     */
    public class AdColonyUnitZone {
        public String id;
        public String name;
        public boolean v4vc;
        public boolean show_pre_popup;
        public boolean show_post_popup;

        /**
         * A zone counts as rewarded exactly when it is a V4VC zone. This picks the ad type in
         * __playImpl and the start and end action types.
         */
        public boolean rewarded() {
            return v4vc;
        }
    }

    /**
     * Zones keyed by configured name. configureImpl only adds or overwrites entries, so zones from
     * an earlier configuration remain.
     */
    private HashMap<String, AdColonyUnitZone> _zones;

    /**
     * First non-rewarded zone seen while configuring. It is only set while null, so a later
     * configuration keeps the earlier default.
     */
    public AdColonyUnitZone _default_zone;
    /**
     * Zone of the ad most recently asked to play. Every ad callback reads it to name the zone in
     * its result, so it must be set before the ad is shown.
     */
    public AdColonyUnitZone _current_zone = null;
    /**
     * When non-null, each availability change replays this zone on the main thread.
     */
    public AdColonyUnitZone _requested_zone;
    /**
     * Start event to report when the ad starts, chosen per ad by __playImpl.
     */
    public AdActionType _adStartActionType;

    private AbstractAdColonyListener _listener;
    /**
     * Reference to this instance for the anonymous Runnable in configureImpl, which registers it
     * as the SDK's availability and V4VC listener.
     */
    private PluginAdColony _self;

    public PluginAdColony(Context context) {
        super(context);
        _zones = new HashMap<String,AdColonyUnitZone>();
        _self = this;
    }

    @Override
    public void initialize(JSON obj) {
        configureImpl(obj);
        // Ads shown after initialize send their callbacks to the native bridge listener, whereas
        // configure uses the unit listener that reports through this object.
        _listener = new PluginAdColonyListener();
    }

    @Override
    public void configure(JSON json) {
        configureImpl(json);
        _listener = new PluginAdColonyUnitListener(this);
    }

    public void configureImpl(JSON json) {
        super.configure(json);
        final String app_id = json.get("id").getStringValue();
        final String client_options = json.get("client-options").getStringValue();
        final ArrayList<String> zone_ids = new ArrayList<String>();
        Map<String, JSON> zones = json.get("ads").getObjectElements();
        for (Map.Entry<String, JSON> _zone : zones.entrySet()) {
            JSON zone = _zone.getValue();
            AdColonyUnitZone z = new AdColonyUnitZone();
            z.name = _zone.getKey();
            z.id = zone.get("zone").getStringValue();
            z.v4vc = zone.get("v4vc").getBooleanValue();
            z.show_pre_popup = zone.get("pre_popup").getBooleanValue();
            z.show_post_popup = zone.get("post_popup").getBooleanValue();
            _zones.put(z.name, z);
            zone_ids.add(z.id);
            // Example: zones "bonus" (v4vc true) then "video" (v4vc false) make "video" the
            // default, since rewarded zones are skipped and only the first plain zone is kept.
            if (!z.rewarded() && _default_zone == null) {
                _default_zone = z;
            }
        }

        // SDK setup runs on the main thread. Availability is checked right after the listeners are
        // registered, so zones that were already active before registration still get an
        // availability notice.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdColony.configure((Activity)_context, client_options,
                        app_id, zone_ids.toArray(new String[zone_ids.size()]));
                AdColony.addAdAvailabilityListener(_self);
                AdColony.addV4VCListener(_self);
                notifyZonesIfAdsAlreadyAvailable();
            }
        });
    }

    protected void notifyZonesIfAdsAlreadyAvailable() {
        for (Map.Entry<String, AdColonyUnitZone> entry : _zones.entrySet()) {
            String zone_id = entry.getValue().id;
            // Exact, case-sensitive match on "active", whereas available() ignores case.
            if (AdColony.statusForZone(zone_id).equals("active")) {
                notifyAdsAvailable(true, zone_id);
            }
        }
    }

    @Override
    public boolean play(String zone, JSON options) {
        // With no zone argument the name comes from options, so options must then be non-null.
        if (null == zone) {
            zone = options.get("zone_name").getStringValue();
        }
        // Lookup is by configured name, not AdColony zone id. An unknown name logs and returns
        // false without touching the current zone.
        AdColonyUnitZone zoneInfo = _zones.get(zone);
        if (null == zoneInfo) {
            AldeliaLog.i(TAG, "Requesting an ad from unknown zone: '" + zone + "'");
            return false;
        }
        __playImpl(zoneInfo);
        return true;
    }

    protected void __playImpl(final AdColonyUnitZone zoneInfo) {

        // Set before posting, so the start and finish callbacks, which read it on the GL thread,
        // name this zone.
        _current_zone = zoneInfo;

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (zoneInfo.rewarded()) {
                    // Remembered so onAdColonyAdStarted reports a reward start rather than a plain
                    // ad start.
                    _adStartActionType = AdActionType.REWARD_STARTED;
                    AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneInfo.id);
                    // An ad that is not ready is reported as LOAD_FAILED under the zone name
                    // instead of being shown.
                    if (ad.isReady()) {
                        // The confirmation and results dialogs follow the zone's pre_popup and
                        // post_popup config flags.
                        ad.withConfirmationDialog(zoneInfo.show_pre_popup);
                        ad.withResultsDialog(zoneInfo.show_post_popup);
                        ad.withListener(_listener);
                        ad.show();
                    } else {
                        // the ad could not be displayed. notify the caller
                        notifyPlayAdResult(zoneInfo.name, AdActionType.LOAD_FAILED, null);
                    }
                }
                else {
                    _adStartActionType = AdActionType.AD_STARTED;
                    AdColonyVideoAd ad = new AdColonyVideoAd(zoneInfo.id);
                    if (ad.isReady()) {
                        ad.withListener(_listener );
                        ad.show();
                    } else {
                        // the ad could not be displayed. notify the caller
                        notifyPlayAdResult(zoneInfo.name, AdActionType.LOAD_FAILED, null);
                    }
                }
            }
        });
    }

    @Override
    public void play() {
        // No non-rewarded zone was configured, so there is nothing to play by default.
        if (null == _default_zone){
            AldeliaLog.i(TAG, "Requesting an ad from unknown default zone.");
            return;
        }
        __playImpl(_default_zone);
    }

    @Override
    public String identify() {
        return "AdColony: " + AdColony.getCustomID() + " " + AdColony.getDeviceID();
    }

    @Override
    public String getId() {
        return "AdColony";
    }

    @Override
    public boolean available(String zone_name) {
        AdColonyUnitZone zone = _zones.get(zone_name);
        if (zone == null) {
            AldeliaLog.i(TAG, "Requesting availability for unknown zone name %s", zone_name);
            return false;
        }

        // Queries the SDK on each call rather than caching, and ignores case when matching
        // "active".
        return AdColony.statusForZone(zone.id).equalsIgnoreCase("active");
    }

    protected void notifyAdsAvailable(boolean available, String zone_id) {
        notifyAvailability(available, zone_id);
    }

    /* ----- AdColonyAdAvailabilityListener Callback ----- */

    @Override
    public void onAdColonyAdAvailabilityChange(final boolean available, final String zone_id) {
        // Reports availability first, then a LOADED or LOAD_FAILED play result on the GL thread.
        // Both are keyed by the AdColony zone id, not the configured name.
        notifyAdsAvailable(available, zone_id);

        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AdActionType action_type = available ? AdActionType.LOADED : AdActionType.LOAD_FAILED;
                notifyPlayAdResult(zone_id, action_type, null);
            }
        });

        // someone has requested an ad
        if (null != _requested_zone) {
            // A pending request is replayed on the main thread whenever any zone's availability
            // changes, using the requested zone regardless of zone_id. The event is then forwarded
            // to _listener on the calling thread.
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    __playImpl(_requested_zone);
                }
            });
        }

        // perform the passed in listeners actions on this event
        _listener.onAdColonyAdAvailabilityChange(available, zone_id);
    }


    /* ----- AdColonyAdListener Callback ----- */

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
        final AdColonyAd ad = adColonyAd;
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // A rewarded zone yields REWARD_CANCELED if canceled and REWARD_ENDED otherwise.
                // Other zones yield AD_CANCELED or AD_ENDED. The zone is read when the runnable
                // runs on the GL thread.
                AdActionType action_type = _current_zone.rewarded() ? (ad.canceled() ? AdActionType.REWARD_CANCELED : AdActionType.REWARD_ENDED) :
                        (ad.canceled() ? AdActionType.AD_CANCELED : AdActionType.AD_ENDED);

                notifyPlayAdResult(_current_zone.name, action_type, ad);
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
                notifyPlayAdResult(_current_zone.name, _adStartActionType, ad);
            }
        });
    }

    /* ----- AdColonyV4VCListener Callback ----- */

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {
        // The reward is handled on the GL thread, and the event is then forwarded to _listener on
        // the calling thread.
        final AdColonyV4VCReward reward = adColonyV4VCReward;

        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                // REWARD_ENDED is sent with the zone name as payload before the reward itself.
                // Exceptions from notifyRewardResult are printed and dropped, so the GL runnable
                // completes.
                notifyPlayAdResult(_current_zone.name, AdActionType.REWARD_ENDED, _current_zone.name);
                try {
                    notifyRewardResult(reward.name(), reward.amount(), reward.success());
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
        });

        // perform the passed in listeners actions on this event
        _listener.onAdColonyV4VCReward(adColonyV4VCReward);
    }

    /* ----- end AdColonyV4VCListener Callback ----- */


    public void onResume() {
        // Resume needs the activity, so _context must be an Activity, as configureImpl also
        // assumes.
        AdColony.resume((Activity) _context);
    }
    public void onPause() {
        AdColony.pause();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // AdColony doesn't present a new activity, others do
        return false;
    }

    private void playVideoAd(String zone_id) {
        play(zone_id, null);
    }

    private void playV4vc(String zone_id, boolean showPrePopup, boolean showPostPopup) {
        play(zone_id, null);
    }

    public String zoneStatusForZone(final String zone_id) {
        return AdColony.statusForZone(zone_id);
    }

    public void setCustomID(String id) {
        AdColony.setCustomID(id);
    }

    public String getCustomID() {
        return AdColony.getCustomID();
    }

    public String getUniqueDeviceID() {
        return AdColony.getDeviceID();
    }

    public void cancelAd() {
        AdColony.cancelVideo();
    }
}
