/*
 * Adapts the AdColony SDK to the plugin's ad-unit model. configure reads named zones from JSON,
 * registers their ids with the SDK and subscribes this object to availability and reward events.
 * play looks up a zone by name and shows either a rewarded (v4vc) ad with optional dialogs or a
 * plain video ad, also remembering the zone so an availability change can show it once more before
 * any ad starts. SDK callbacks reach observers directly for availability, and on the GL thread for
 * play results and rewards; _adStartType, set when an ad is shown, is the shared state those
 * callbacks read to classify the ad. configure must run before play, and _context must be an
 * Activity.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.aldelia.reflect.AdActionType;
import com.aldelia.reflect.AdType;
import com.aldelia.reflect.AdUnitAvailabilityObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdColonyUnit extends AbstractAdUnit
    implements AdColonyAdAvailabilityListener, AdColonyV4VCListener, AdColonyAdListener{

  public static final String TAG = "AdColonyUnit";

  @Override
  public String getId() {
    return "AdColony";
  }

  /**
   * Per-zone settings from the "ads" config; name is the map key that play receives, id is the SDK
   * zone id, and the popup flags only affect rewarded ads.
   */
  private class AdColonyUnitZone {
      String name;
      String id;
      boolean v4vc;
      boolean show_pre_popup;
      boolean show_post_popup;
      public boolean rewarded() { return v4vc; }
  }

  /**
   * Either REWARD_STARTED or AD_STARTED, written by __playImpl; the start and finish callbacks
   * read it on the GL thread, so it describes the most recently shown ad.
   */
  private AdActionType _adStartType;

  /**
   * Last zone handed to __playImpl; the reward callback takes the zone name from it.
   */
  private AdColonyUnitZone _current_zone = null;
  /**
   * Zone asked for by play(AdType, JSON); cleared when an ad starts or when the availability
   * callback replays it, so at most one replay happens per request.
   */
  private AdColonyUnitZone _requested_zone;
    /**
     * First non-rewarded zone met while iterating the config map; stays null when every zone is
     * v4vc, and play() then only logs.
     */
    private AdColonyUnitZone _default_zone;

  private HashMap<String, AdColonyUnitZone> _zones;

  public AdColonyUnit(Context context) {
    super(context);
    _zones = new HashMap<String, AdColonyUnitZone>();
  }

  @Override
  public void configure(JSON config) {
    super.configure(config);

    String app_id = config.get("id").getStringValue();
    String client_options = config.get("client-options").getStringValue();

    // Holds SDK zone ids in the same order the zones are visited, for the single configure call
    // below.
    ArrayList<String> zone_ids = new ArrayList<String>();

    Map<String, JSON> zones = config.get("ads").getObjectElements();

    for(Map.Entry<String, JSON> _zone : zones.entrySet()) {

      JSON zone = _zone.getValue();

      AdColonyUnitZone z = new AdColonyUnitZone();
      z.name = _zone.getKey();
      z.id = zone.get("zone").getStringValue();
      z.v4vc = zone.get("v4vc").getBooleanValue();
      z.show_pre_popup = zone.get("pre_popup").getBooleanValue();
      z.show_post_popup = zone.get("post_popup").getBooleanValue();

      _zones.put(z.name, z);
      zone_ids.add(z.id);

      // For zones A (v4vc) then B and C (both plain), _default_zone becomes B; later plain zones
      // never replace it.
      if(!z.rewarded() && _default_zone == null) {
          _default_zone = z;
      }
    }

    // Listeners are added only after configure, so zones that were already active produce no
    // change event; the check that follows reports them.
    AdColony.configure((Activity)_context, client_options, app_id, zone_ids.toArray(new String[zone_ids.size()]));
    AdColony.addAdAvailabilityListener(this);
    AdColony.addV4VCListener(this);

    notifyZonesIfAdsAlreadyAvailable();

  }

  /*
      Checks the status of each zone we are managing and notifies our
      listeners for zones that already have ads available.
  */
  protected void notifyZonesIfAdsAlreadyAvailable() {

    // Only the status "active" triggers a notification; any other status sends nothing, not even a
    // false one.
    for(Map.Entry<String, AdColonyUnitZone> entry : _zones.entrySet()) {
      if(AdColony.statusForZone(entry.getValue().id).equals("active")) {
        notifyAdsAvailable(true, entry.getKey());
      }
    }

  }

  @Override
  public void play(AdType type, JSON args) {

    // An unknown zone name only logs; no ad is shown and no result is sent.
    String zone = args.get("zone-name").getStringValue();
    final AdColonyUnitZone zoneInfo = _zones.get(zone);

    if(null == zoneInfo) {
      Log.d(TAG, "Requesting an ad from unknown zone: '"+zone+"'");
    } else {
      // _requested_zone is cleared when an ad starts; until then, this zone becoming available
      // plays it once on the main thread.
      _requested_zone = zoneInfo;
      __playImpl(zoneInfo);
    }
  }
  
  protected void __playImpl(final AdColonyUnitZone zoneInfo) {

    // Recorded before show so the reward callback can find the zone name.
    _current_zone = zoneInfo;

    // v4vc zones get the rewarded ad type and the configured pre/post dialogs; other zones get a
    // plain video ad with no dialogs.
    if (zoneInfo.rewarded()) {
        _adStartType = AdActionType.REWARD_STARTED;
        AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneInfo.id);
        ad.withConfirmationDialog(zoneInfo.show_pre_popup);
        ad.withResultsDialog(zoneInfo.show_post_popup);
        ad.withListener(AdColonyUnit.this);
        ad.show();
    } else {
        _adStartType = AdActionType.AD_STARTED;
        AdColonyVideoAd ad = new AdColonyVideoAd(zoneInfo.id);
        ad.withListener(AdColonyUnit.this);
        ad.show();
    }
  }

  @Override
  public void play() {
    // Unlike play(AdType, JSON), this path does not set _requested_zone, so the default zone is
    // never replayed on availability.
    if(null == _default_zone) {
        Log.d(TAG, "Requesting an ad from unknown default zone.");
    } else {
        __playImpl(_default_zone);
    }
  }

  @Override
  public String identify() {
    return "AdColony: "
        +AdColony.getCustomID()
        +" "
        +AdColony.getDeviceID();
  }

  /**
   * The listener collection is copied first so observers that add or remove themselves do not
   * disturb this loop; observers receive the unit and the flag, not the zone.
   */
  protected void notifyAdsAvailable(boolean value, String zone) {
    AdUnitAvailabilityObserver[] listeners =
        _availability_listeners.toArray(new AdUnitAvailabilityObserver[_availability_listeners.size()]);

    for(AdUnitAvailabilityObserver listener : listeners) {
        listener.onAdAvailable(this, value);
    }
  }

  public void onAdColonyAdAvailabilityChange(final boolean available, final String zone_id) {

    // Observers are told at once on the SDK's calling thread, while the load result is queued for
    // the GL thread.
    notifyAdsAvailable(available, zone_id);

    /* notify callbacks on render thread */
    AldeLia.runOnGLThread(new Runnable() {
      public void run() {
          // A v4vc zone maps to REWARDED, any other to INTERSTITIAL; available maps to LOADED,
          // unavailable to LOAD_FAILED.
          AdType ad_type = AdColony.isZoneV4VC(zone_id) ? AdType.REWARDED : AdType.INTERSTITIAL;
          AdActionType actionType = available ? AdActionType.LOADED : AdActionType.LOAD_FAILED;
          notifyPlayAdResult(ad_type, actionType, null);
      }
    });

    // The field is read once into a local so the id check and the replay use the same zone, and it
    // is cleared before posting so a second availability event cannot post it again.
    final AdColonyUnitZone requested = _requested_zone;
    if(available && null != requested && requested.id.equals(zone_id)) {
        _requested_zone = null;

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                __playImpl(requested);
            }
        });
    }

  }

  public void onAdColonyAdAttemptFinished(final AdColonyAd adColonyAd) {

      AldeLia.runOnGLThread(new Runnable() {
          public void run() {

              // For example, a rewarded ad that was not canceled reports REWARDED with
              // REWARD_ENDED; a canceled plain video reports INTERSTITIAL with AD_CANCELED.
              AdType ad_type = _adStartType == AdActionType.REWARD_STARTED ? AdType.REWARDED : AdType.INTERSTITIAL;
              AdActionType actionType;

              if(_adStartType == AdActionType.REWARD_STARTED) {
                  actionType = !adColonyAd.canceled() ? AdActionType.REWARD_ENDED : AdActionType.REWARD_CANCELED;
              } else {
                  actionType = !adColonyAd.canceled() ? AdActionType.AD_ENDED : AdActionType.AD_CANCELED;
              }

              notifyPlayAdResult(ad_type, actionType, adColonyAd);
          }
      });

  }

  public void onAdColonyAdStarted(final AdColonyAd adColonyAd) {

      // Once any ad starts, a pending request is dropped so a later availability change does not
      // show it again.
      _requested_zone = null;

      AldeLia.runOnGLThread(new Runnable() {
          public void run() {
              AdType ad_type = _adStartType == AdActionType.REWARD_STARTED ? AdType.REWARDED : AdType.INTERSTITIAL;
              notifyPlayAdResult(ad_type, _adStartType, adColonyAd);
          }
      });

  }

  public void onAdColonyV4VCReward(final AdColonyV4VCReward adColonyV4VCReward) {

    AldeLia.runOnGLThread(new Runnable() {
      public void run() {
          notifyPlayAdResult(AdType.REWARDED, AdActionType.REWARD_ENDED, adColonyV4VCReward);
          // A reward produces both a REWARD_ENDED play result and a reward result tagged with the
          // current zone name.
          notifyRewardResult(adColonyV4VCReward.name(), adColonyV4VCReward.amount(), adColonyV4VCReward.success(), _current_zone.name);
      }
    });

  }

  @Override
  public void onResume() {
      // The SDK resume call needs the Activity, hence the cast.
      AdColony.resume((Activity)_context);
  }

  @Override
  public void onPause() {
      AdColony.pause();
  }
  
    /**
     * No activity results are handled here; false reports the request as not consumed.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

}
