/*
 * Wraps the AdColony SDK as an ad unit. The configuration JSON is turned into a table of named
 * zones, which is also indexed by SDK zone id. Then, on the main thread, the SDK is configured,
 * one shared interstitial listener and a reward listener are installed, and an ad is requested for
 * every zone. The listener callbacks update each zone's status and stored interstitial and forward
 * events to the plugin listener chosen by initialize or configure. play shows a zone's loaded
 * interstitial or reports LOAD_FAILED, and closing, expiry or an in-ad purchase re-requests that
 * zone so it keeps reloading.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.aldelia.reflect.AdActionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PluginAdColony extends AbstractAdUnit {
  public static final String TAG = "AdColony";
  /**
   * Set by __playImpl before showing: REWARD_STARTED for v4vc zones, AD_STARTED for all others.
   */
  public AdActionType _adStartActionType;
  /**
   * Per-zone state built from one entry of the "ads" config object; a non-null interstital means
   * an ad is loaded and ready to show.
   */
  public class AdColonyUnitZone {
    public boolean rewarded() {
      return v4vc;
    }
    public String id;       // id for this zone
    public String name;     // name for this zone
    /**
     * Marks a rewarded zone, which is never picked as the default zone.
     */
    public boolean v4vc = false;
    /**
     * Holds one of "invalid", "loading", "active" or "off", as set by this class.
     */
    public String status;
    public AdColonyInterstitial interstital;
    public boolean show_pre_popup;
    public boolean show_post_popup;
  }

  /**
   * Assigned only while still null, so a later configure keeps the default chosen earlier.
   */
  public AdColonyUnitZone _default_zone;
  /**
   * Last zone handed to __playImpl.
   */
  public AdColonyUnitZone _current_zone = null;
  public AdColonyUnitZone _requested_zone;
  /**
   * Replaced by initialize or configure before configureImpl runs, and called by the SDK callbacks
   * without a null check.
   */
  private AbstractAdColonyListener _listener = null;
  private AdColonyInterstitialListener _interstitalLis = null;
  /**
   * Maps the config key (zone name) to its zone state.
   */
  private HashMap<String, AdColonyUnitZone> _zones;
  /**
   * Maps the SDK zone id back to the zone name, because the SDK callbacks only report ids; if two
   * zones share an id, the later one wins.
   */
  private HashMap<String, String> _zoneID2Name;
  private PluginAdColony _self;

  public PluginAdColony(Context context) {
    super(context);
    _zones = new HashMap<String, AdColonyUnitZone>();
    _zoneID2Name = new HashMap<String, String>();
    _self = this;
  }

  /**
   * Differs from configure only in the listener class installed before the shared configureImpl.
   */
  public void initialize(JSON obj) {
    _listener = new PluginAdColonyListener();
    configureImpl(obj);
  }

  @Override
  public void configure(JSON json) {
    _listener = new PluginAdColonyUnitListener(this);
    configureImpl(json);
  }

  /**
   * Requires "id" and "ads", and each ads entry needs "zone", "v4vc", "pre_popup" and
   * "post_popup". For example, "ads": {"main": {"zone": "z1", ...}} yields _zones["main"] and
   * _zoneID2Name["z1"] = "main".
   */
  public void configureImpl(JSON json) {
    super.configure(json);

    final String app_id = json.get("id").getStringValue();
    final ArrayList<String> zone_ids = new ArrayList<String>();
    final Map<String, JSON> zones = json.get("ads").getObjectElements();

    Iterator itr = zones.entrySet().iterator();
    while (itr.hasNext()) {
      Map.Entry<String, JSON> _zone = (Map.Entry) itr.next();
      JSON zone = _zone.getValue();
      AdColonyUnitZone z = new AdColonyUnitZone();
      z.name = _zone.getKey();
      z.id = zone.get("zone").getStringValue();
      z.v4vc = zone.get("v4vc").getBooleanValue();
      z.show_pre_popup = zone.get("pre_popup").getBooleanValue();
      z.show_post_popup = zone.get("post_popup").getBooleanValue();
      z.interstital = null;
      z.status = "invalid";
      _zones.put(z.name, z);
      _zoneID2Name.put(z.id, z.name);
      zone_ids.add(z.id);

      // HashMap iteration order is unspecified, so with several non-rewarded zones the default is
      // not necessarily the first one in the config.
      if (!z.rewarded() && _default_zone == null) {
        _default_zone = z;
      }
    }
    final AdColonyAppOptions options = new AdColonyAppOptions();
    // userid is optional; without it the app options carry no user id.
    if (!json.get("userid").isNull()) {
      options.setUserID(json.get("userid").getStringValue());
    }

    // The SDK calls run on the main thread, while parsing above runs on the caller's thread. The
    // listener is built before requestInterstitalAds because each request passes _interstitalLis.
    AldeLia.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        AdColony.configure((Activity) _context, options, app_id, zone_ids.toArray(new String[zone_ids.size()]));

        _interstitalLis = new AdColonyInterstitialListener() {
          // Ad slot has a matching ad available
          @Override
          public void onRequestFilled(AdColonyInterstitial ad) {
            AldeliaLog.d(TAG, "Request filled: " + ad.getZoneID());
            // Assumes the id was registered by configureImpl; toZoneName returns null for an
            // unknown id.
            _zones.get(toZoneName(ad.getZoneID())).status = "active";
            _zones.get(toZoneName(ad.getZoneID())).interstital = ad;
            // Passes the SDK zone id, not the zone name.
            _listener.onAdColonyAdAvailabilityChange(true, ad.getZoneID());
          }

          // Ad slot could not fill an ad
          @Override
          public void onRequestNotFilled(AdColonyZone zone) {
            AldeliaLog.d(TAG, "Request not filled: " + zone.getZoneID());
            _zones.get(toZoneName(zone.getZoneID())).status = "invalid";
            _listener.onAdColonyAdAvailabilityChange(false, zone.getZoneID());
          }

          @Override
          public void onOpened(AdColonyInterstitial ad) {
            AldeliaLog.d(TAG, "Ad started: " + ad.getZoneID());
            // After showing, status stays "active" but interstital is cleared, so available()
            // reports false until the next fill.
            _zones.get(toZoneName(ad.getZoneID())).status = "active";
            _zones.get(toZoneName(ad.getZoneID())).interstital = null; // the loaded ad is used up once shown
            _listener.onAdColonyAdStarted(false);
          }

          // The ad content is expiring and will not be available to play.
          @Override
          public void onExpiring(AdColonyInterstitial ad) {
            AldeliaLog.d(TAG, "Ad expiring: " + ad.getZoneID());
            _zones.get(toZoneName(ad.getZoneID())).status = "invalid";
            _zones.get(toZoneName(ad.getZoneID())).interstital = null;
            _listener.onAdColonyAdAvailabilityChange(false, ad.getZoneID());

            // prepare another request
            AdColonyUnitZone entry = _zones.get(toZoneName(ad.getZoneID()));
            AdColonyAdOptions ad_options = new AdColonyAdOptions().
                    enableConfirmationDialog(entry.show_pre_popup).
                    enableResultsDialog(entry.show_post_popup);
            AdColony.requestInterstitial(ad.getZoneID(), _interstitalLis, ad_options);
          }

          // Ad ended
          @Override
          public void onClosed(AdColonyInterstitial ad) {
            AldeliaLog.d(TAG, "ad closed: " + ad.getZoneID());
            // Stays "off" until the re-request below fills or fails.
            _zones.get(toZoneName(ad.getZoneID())).status = "off";
            _listener.onAdColonyAdAttemptFinished(true, false, "", 0);
            //prepare another request
            AdColonyUnitZone entry = _zones.get(toZoneName(ad.getZoneID()));
            AdColonyAdOptions ad_options = new AdColonyAdOptions().
                    enableConfirmationDialog(entry.show_pre_popup).
                    enableResultsDialog(entry.show_post_popup);
            AdColony.requestInterstitial(ad.getZoneID(), _interstitalLis, ad_options);
          }

          // The user clicked on an in-ad purchase button in this ad
          @Override
          public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
            // Also ends the attempt and reloads the zone, reporting the product id and engagement
            // type.
            _zones.get(toZoneName(ad.getZoneID())).status = "off";
            _listener.onAdColonyAdAttemptFinished(true, true, product_id, engagement_type);
            //prepare another request
            AdColonyUnitZone entry = _zones.get(toZoneName(ad.getZoneID()));
            AdColonyAdOptions ad_options = new AdColonyAdOptions().
                    enableConfirmationDialog(entry.show_pre_popup).
                    enableResultsDialog(entry.show_post_popup);
            AdColony.requestInterstitial(ad.getZoneID(), _interstitalLis, ad_options);
          }
        };

        AdColony.setRewardListener(new AdColonyRewardListener() {
          // Called when a reward is granted for watching an ad.
          @Override
          public void onReward(AdColonyReward reward) {
            AldeliaLog.d(TAG, "ad reward ");
            // The reward is forwarded by name, amount and success flag, with no zone attached.
            _listener.onAdColonyV4VCReward(reward.getRewardName(), reward.getRewardAmount(), reward.success());
          }
        });

        // Only logs; the callbacks above would still call a null listener.
        if (_listener == null) {
          AldeliaLog.e(TAG, "_listener is null.");
        }

        // Empty in this class, so only the fresh requests below drive availability.
        notifyZonesIfAdsAlreadyAvailable();
        requestInterstitalAds();
      }
    });

  }    // configureImpl

  protected String toZoneName(String zone_id) {
    return _zoneID2Name.get(zone_id);
  }

  /**
   * Marks every zone "loading" and requests it. It relies on _interstitalLis, which is assigned
   * only inside configureImpl's main-thread runnable.
   */
  protected void requestInterstitalAds() {
    Iterator itr = _zones.entrySet().iterator();
    while (itr.hasNext()) {

      Map.Entry<String, AdColonyUnitZone> entry = (Map.Entry) itr.next();

      entry.getValue().status = "loading";

      AdColonyAdOptions ad_options = new AdColonyAdOptions().
              enableConfirmationDialog(entry.getValue().show_pre_popup).
              enableResultsDialog(entry.getValue().show_post_popup);
      AdColony.requestInterstitial(entry.getValue().id, _interstitalLis, ad_options);
    }

  }

  protected void notifyZonesIfAdsAlreadyAvailable() {
  }

  /**
   * Either zone_name or options must be non-null. It returns true for any known zone even when
   * nothing is loaded; that failure arrives later as LOAD_FAILED through notifyPlayAdResult.
   */
  public boolean play(String zone_name, JSON options) {
    if (null == zone_name) {
      zone_name = options.get("zone_name").getStringValue();
    }

    AdColonyUnitZone zoneInfo = _zones.get(zone_name);
    if (null == zoneInfo) {
      AldeliaLog.e(TAG, "Requesting an ad from unknown zone: '" + zone_name + "'");
      return false;
    }
    this.__playImpl(zoneInfo);
    return true;
  }

  /**
   * The two branches differ only in the action type recorded; both show the stored interstitial or
   * report LOAD_FAILED.
   */
  protected void __playImpl(final AdColonyUnitZone zoneInfo) {
    _current_zone = zoneInfo;
    AldeLia.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        if (zoneInfo.rewarded()) {
          _adStartActionType = AdActionType.REWARD_STARTED;

          if (zoneInfo.interstital != null) {
            zoneInfo.interstital.show();
          } else {
            PluginAdColony.this.notifyPlayAdResult(zoneInfo.name, AdActionType.LOAD_FAILED, null);
          }
        } else {
          _adStartActionType = AdActionType.AD_STARTED;

          if (zoneInfo.interstital != null) {
            zoneInfo.interstital.show();
          } else {
            PluginAdColony.this.notifyPlayAdResult(zoneInfo.name, AdActionType.LOAD_FAILED, null);
          }
        }
      }
    });
  }

  /**
   * Does nothing but log when every configured zone is rewarded or configure never ran.
   */
  public void play() {
    if (null == _default_zone) {
      AldeliaLog.i(TAG, "Requesting an ad from unknown default zone.");
      return;
    }

    __playImpl(_default_zone);
  }

  /**
   * Yields "AdColony: null" when the SDK has no app options.
   */
  public String identify() {
    if (AdColony.getAppOptions() == null) {
      return "AdColony: " + null;
    }
    return "AdColony: " + AdColony.getAppOptions().getUserID();
  }

  public String getId() {
    return "AdColony";
  }

  /**
   * Checks the loaded interstitial rather than the status string; unknown names give false.
   */
  public boolean available(String zone_name) {
    AdColonyUnitZone zone = _zones.get(zone_name);
    if (zone == null) {
      AldeliaLog.i(TAG, "Requesting availability for unknown zone name %s", zone_name);
      return false;
    }

    return zone.interstital != null;
  }

  /**
   * Forwards the SDK zone id, not the zone name, to the base class.
   */
  protected void notifyAdsAvailable(boolean available, String zone_id) {
    this.notifyAvailability(available, zone_id);
  }

  public void onResume() {

  }

  public void onPause() {

  }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  /********* ad unit exclusive methods ********/
  private void playVideoAd(String zone_name) {
    play(zone_name, null);
  }

  /**
   * The popup flags are ignored; the dialogs come from the zone config used at request time.
   */
  private void playV4vc(String zone_name, boolean showPrePopup, boolean showPostPopup) {
    play(zone_name, null);
  }

  /**
   * Takes an SDK zone id and expects one registered by configureImpl.
   */
  public String zoneStatusForZone(String zone_id) {
    return _zones.get(_zoneID2Name.get(zone_id)).status;
  }

  /**
   * Does nothing when AdColony.getAppOptions() returns null.
   */
  public void setCustomID(String id) {
    if ( AdColony.getAppOptions() != null) {
      AdColony.getAppOptions().setUserID(id);
    }
  }

  /**
   * Returns an empty string when the SDK has no app options.
   */
  public String getCustomID() {
    if ( AdColony.getAppOptions() != null) {
      return AdColony.getAppOptions().getUserID();
    }
    return "";
  }

  public String getUniqueDeviceID() {
    return  "";
  }

  public void cancelAd() {
    // unavailable
  }
}
