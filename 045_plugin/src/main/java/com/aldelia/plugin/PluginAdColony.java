/*
 * Wraps the AdColony SDK as an ad unit that loads, shows and hides interstitial, rewarded and
 * banner ads by configured zone name. configureImpl turns a JSON config into one AdColonyUnitZone
 * per entry and indexes them by name and by SDK zone ID. It then configures the SDK on the main
 * thread, builds the interstitial, banner and reward listeners, and requests an ad for every zone
 * that has none loaded. SDK callbacks map the zone ID back to a name, update that zone's status
 * and held ad object, and forward the event to _listener. play and __playImpl show the held
 * interstitial or attach the held banner to a RelativeLayout overlay, and hideImpl destroys the
 * banner and removes that overlay. initialize or configure must run before any play, hide or
 * status call, because the zone maps are filled only there.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.aldelia.reflect.AdActionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PluginAdColony extends AbstractAdUnit {

    public static final String TAG = "AdColony";
    /**
     * Per-zone record. It holds the values read from the config plus runtime state that the SDK
     * callbacks change. In this class status is set to "invalid", "loading", "active" or "off".
     */
    public class AdColonyUnitZone {
        public String name;
        public String id;
        /**
         * Marks a rewarded zone. rewarded() returns it, and configureImpl never picks such a zone
         * as the default zone.
         */
        public boolean v4vc;
        public boolean show_pre_popup;
        public boolean show_post_popup;
        /**
         * "banner", in any letter case, sends the zone down the banner path in isBannder; any
         * other value is treated as an interstitial.
         */
        public String ad_type;
        public String alignment;
        /**
         * Read by createBannerSize: the codes 1 to 3 pick fixed SDK sizes, and values above 10 are
         * used as an explicit width together with height.
         */
        public int width;
        public int height;
        public String status;

        /**
         * Set only by onRequestFilled, and cleared when the ad opens, expires or closes, so a
         * non-null value means an interstitial is ready to show.
         */
        public AdColonyInterstitial  interstital;
        /**
         * Set by the banner fill callback, and cleared on banner close, not-filled or hideImpl. A
         * held view is not on screen until __playImpl attaches it.
         */
        public AdColonyAdView bannerView;

        public boolean rewarded() { return v4vc; }
        public boolean isBannder() { return "banner".equalsIgnoreCase(ad_type);}
        /**
         * requestInterstitalAds uses this to skip zones that already hold either kind of ad,
         * unless it is forced.
         */
        public boolean isAdLoaded() {
            return(null != bannerView || null != interstital);
        }
    }
    private Context mContext = null;
    /**
     * Points to the zone last passed to __playImpl, assigned before the posted show runs.
     */
    public AdColonyUnitZone _current_zone = null;
    /**
     * The first non-rewarded zone met while iterating the config's ads map. It is assigned only
     * while null, so it survives a later configure call.
     */
    public AdColonyUnitZone _default_zone;
    private HashMap<String, AdColonyUnitZone> _zones;
    /**
     * Maps SDK zone ID to config name, so callbacks that carry only an ID can find their zone. If
     * two zones share an ID, the later one wins.
     */
    private HashMap<String, String> _zoneID2Name;
    public AdColonyUnitZone _requested_zone;
    /**
     * Set to REWARD_STARTED or AD_STARTED by __playImpl just before an interstitial is shown.
     */
    public AdActionType _adStartActionType;
    private PluginAdColonyListener _listener = null;
    private AdColonyInterstitialListener _interstitalLis = null;
    private AdColonyAdViewListener _bannerLis = null;
    private PluginAdColony _self;
    /**
     * The full-screen overlay that holds the visible banner. addToRootView replaces it each time,
     * so this class keeps at most one on screen.
     */
    private RelativeLayout bannerLayout = null;


    public PluginAdColony(Context context) {
        super(context);

        mContext = context;
        _zones = new HashMap<String, AdColonyUnitZone>();
        _zoneID2Name = new HashMap<String, String>();
        
        _self = this;
    }

    /**
     * Casts the constructor's context. The context must be an Activity, otherwise this throws
     * ClassCastException.
     */
    private Activity getActivity(){
        return (Activity)mContext;
    }

    /**
     * The only difference from configure is that the listener is built with null instead of this.
     */
    public void initialize(JSON o) {
        _listener = new PluginAdColonyListener(null);
        configureImpl(o);
    }

    @Override
    public void configure(JSON o) {
        // Builds the listener around this unit, then runs the shared setup.
        _listener = new PluginAdColonyListener(this);
        configureImpl(o);
    }

    /**
     * Runs the base configuration first, then fills the zone maps synchronously. SDK setup and ad
     * requests are posted to the main thread, so this returns before they happen.
     */
    public void configureImpl(JSON o) {
        super.configure(o);

        // The top-level "id" is the SDK app ID. Every key under "ads" becomes a zone name.
        final String app_id = o.get("id").getStringValue();

        final ArrayList<String> zone_ids = new ArrayList<String>();
        // Each zone entry is read for zone, v4vc, pre_popup, post_popup, type, alignment, width
        // and height.
        Map<String, JSON> zones = o.get("ads").getObjectElements();
        for (Map.Entry<String, JSON> _zone : zones.entrySet()) {
            final JSON zone = _zone.getValue();

            AdColonyUnitZone z = new AdColonyUnitZone();
            z.name = _zone.getKey();
            z.id = zone.get("zone").getStringValue();
            z.v4vc = zone.get("v4vc").getBooleanValue();
            z.show_pre_popup = zone.get("pre_popup").getBooleanValue();
            z.show_post_popup = zone.get("post_popup").getBooleanValue();
            z.ad_type = zone.get("type").getStringValue();
            z.alignment = zone.get("alignment").getStringValue();
            z.width = zone.get("width").getIntValue();
            z.height = zone.get("height").getIntValue();

            z.interstital = null;
            // A zone starts as "invalid" and becomes "active" only through a fill callback.
            z.status = "invalid";

            // Entries are added or overwritten but never removed, so a second configure call keeps
            // zones that are missing from the new config.
            _zones.put(z.name, z);
            _zoneID2Name.put(z.id, z.name);
            zone_ids.add(z.id);

            if (! z.rewarded() && _default_zone == null) {
                _default_zone = z;
            }
        }

        AdColonyAppOptions options = new AdColonyAppOptions();

        // The user ID is optional and is set only when the key is present.
        if (!o.get("userid").isNull()) {
            options.setUserID(o.get("userid").getStringValue());
        }

        // true sets the consent string "1" and marks GDPR as required. false marks it not required
        // and sets no consent string. A missing key sets neither.
        if (!o.get("gdpr").isNull()) {
            Boolean gdpr = o.get("gdpr").getBooleanValue();
            if (gdpr) {
                options.setGDPRConsentString("1");
                options.setGDPRRequired(true);
            } else {
                options.setGDPRRequired(false);
            }
        }
        final AdColonyAppOptions final_options = options;

        // The SDK configure call and the listener creation must happen before the requests at the
        // end of this Runnable, which use _interstitalLis and _bannerLis.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Uses the base class's _context, cast to Activity, and registers every configured
                // zone ID with the SDK.
                AdColony.configure(
                    (Activity)_context,
                    final_options,
                    app_id,
                    zone_ids.toArray(new String[zone_ids.size()])
                );

                // Each callback resolves the SDK zone ID to a name with toZoneName and then looks
                // the zone up in _zones. An unknown ID or name is logged and the event is dropped.
                _interstitalLis = new AdColonyInterstitialListener()
                {                  
                    @Override
                    public void onRequestFilled(AdColonyInterstitial ad)
                    {
                        AldeliaLog.d(TAG, "Request filled: " + ad.getZoneID());
                        String name = toZoneName(ad.getZoneID());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + ad.getZoneID());
                            return;
                        }
                        AdColonyUnitZone zoneInfo = _zones.get(name);
                        if (null == zoneInfo) {
                            AldeliaLog.d(TAG, "Not find zoneinfo: " + name );
                            return;
                        }

                        // Holding the ad is what lets __playImpl show it and makes available()
                        // return true.
                        zoneInfo.status = "active";
                        zoneInfo.interstital = ad;
                        _listener.onInterstitialRequestFilled(name);
                    }

                    @Override
                    public void onRequestNotFilled(AdColonyZone zone)
                    {
                        AldeliaLog.d(TAG, "Request not filled: " + zone.getZoneID());
                        String name = toZoneName(zone.getZoneID());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + zone.getZoneID());
                            return;
                        }
                        AdColonyUnitZone zoneInfo = _zones.get(name);
                        if (null == zoneInfo) {
                            AldeliaLog.d(TAG, "Not find zoneinfo: " + name );
                            return;
                        }

                        // The ad object is left as is. The next non-forced requestInterstitalAds
                        // retries this zone only if it holds no ad.
                        zoneInfo.status = "invalid";
                        _listener.onInterstitialRequestNotFilled(name);
                    }

                    @Override
                    public void onOpened(AdColonyInterstitial ad)
                    {
                        AldeliaLog.d(TAG, "Ad opened: " + ad.getZoneID());
                        String name = toZoneName(ad.getZoneID());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + ad.getZoneID());
                            return;
                        }

                        AdColonyUnitZone zoneInfo = _zones.get(name );
                        if (null == zoneInfo) {
                            AldeliaLog.d(TAG, "Not find zoneinfo: " + name );
                            return;
                        }

                        // The ad object is dropped once it opens, so available() turns false and
                        // the same ad cannot be shown twice. The status stays "active".
                        zoneInfo.status = "active";
                        zoneInfo.interstital = null;
                        _listener.onInterstitialOpened(name);
                    }

                    @Override
                    public void onExpiring(AdColonyInterstitial ad)
                    {
                        AldeliaLog.d(TAG, "Ad expiring: " + ad.getZoneID());
                        String name = toZoneName(ad.getZoneID());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + ad.getZoneID());
                            return;
                        }
                        AdColonyUnitZone zoneInfo = _zones.get(name);
                        if (null == zoneInfo) {
                            AldeliaLog.d(TAG, "Not find zoneinfo: " + name );
                            return;
                        }

                        // An expired ad cannot be shown, so the zone is reset and a new request is
                        // issued at once with the zone's own popup options, refilling it without
                        // caller action.
                        zoneInfo.status = "invalid";
                        zoneInfo.interstital = null;
                        _listener.onInterstitialExpiring(name);

                        AdColonyAdOptions ad_options = new AdColonyAdOptions()
                            .enableConfirmationDialog(zoneInfo.show_pre_popup)
                            .enableResultsDialog(zoneInfo.show_post_popup);

                        AdColony.requestInterstitial(ad.getZoneID(), _interstitalLis, ad_options);

                    }

                    @Override
                    public void onClosed(AdColonyInterstitial ad) {
                        AldeliaLog.d(TAG, "ad closed: " + ad.getZoneID());
                        String name = toZoneName(ad.getZoneID());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + ad.getZoneID());
                            return;
                        }
                        AdColonyUnitZone zoneInfo = _zones.get(name);
                        if (null == zoneInfo) {
                            AldeliaLog.d(TAG, "Not find zoneinfo: " + name );
                            return;
                        }

                        // "off" marks a zone whose ad was just shown. The re-request below sets it
                        // back to "active" through onRequestFilled when the new ad arrives.
                        zoneInfo.status = "off";
                        zoneInfo.interstital = null;
                        _listener.onInterstitialClosed(name);

                        AdColonyAdOptions ad_options = new AdColonyAdOptions()
                            .enableConfirmationDialog(zoneInfo.show_pre_popup)
                            .enableResultsDialog(zoneInfo.show_post_popup);

                        AdColony.requestInterstitial(ad.getZoneID(), _interstitalLis, ad_options);
                    }

                    @Override
                    public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
                        // Click, IAP and leave-app events only need the name, so they skip the
                        // _zones lookup.
                        String name = toZoneName(ad.getZoneID());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + ad.getZoneID());
                            return;
                        }
                        _listener.onInterstitialIAPEvent(name, product_id, engagement_type);
                    }

                    @Override
                    public void onLeftApplication(AdColonyInterstitial ad) {
                        String  name = toZoneName(ad.getZoneID());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + ad.getZoneID());
                            return;
                        }
                        _listener.onInterstitialLeftApplication(name);
                    }

                    @Override
                    public void onClicked(AdColonyInterstitial ad)
                    {
                        String name = toZoneName(ad.getZoneID());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + ad.getZoneID());
                            return;
                        }

                        _listener.onInterstitialClicked(name);
                    }
                };

                // Banner callbacks follow the same ID-to-name lookup. Only fill, close and
                // not-filled change zone state.
                _bannerLis = new AdColonyAdViewListener()
                {   
                    @Override
                    public void onRequestFilled(AdColonyAdView ad)
                    {
                        String name = toZoneName(ad.getZoneId());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + ad.getZoneId());
                            return;
                        }

                        AdColonyUnitZone zoneInfo = _zones.get(name );
                        if (null == zoneInfo) {
                            AldeliaLog.d(TAG, "Not find zoneinfo: " + name );
                            return;
                        }

                        zoneInfo.status = "active";
                        // The view is only stored here. It is added to the screen later by
                        // __playImpl through addToRootView.
                        zoneInfo.bannerView = ad;
                        _listener.onBannerRequestFilled(name);
                    }

                    @Override
                    public void onOpened(AdColonyAdView ad)
                    {
                        String name = toZoneName(ad.getZoneId());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + ad.getZoneId());
                            return;
                        }
                        _listener.onBannerOpened(name);
                    }

                    @Override
                    public void onClosed(AdColonyAdView ad)
                    {
                        String name = toZoneName(ad.getZoneId());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + ad.getZoneId());
                            return;
                        }
                        AdColonyUnitZone zoneInfo = _zones.get(name );
                        if (null == zoneInfo) {
                            AldeliaLog.d(TAG, "Not find zoneinfo: " + name );
                            return;
                        }

                        // Only the view is cleared; status keeps its last value.
                        zoneInfo.bannerView = null;
                        _listener.onBannerClosed(name );
                    }

                    @Override
                    public void onLeftApplication(AdColonyAdView ad)
                    {
                        String name = toZoneName(ad.getZoneId());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + ad.getZoneId());
                            return;
                        }
                        _listener.onBannerLeftApplication(name );
                    }

                    @Override
                    public void onClicked(AdColonyAdView ad)
                    {
                        String name = toZoneName(ad.getZoneId());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + ad.getZoneId());
                            return;
                        }
                        _listener.onBannerClicked(name);
                    }

                    @Override
                    public void onRequestNotFilled(AdColonyZone zone)
                    {
                        String name = toZoneName(zone.getZoneID());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + zone.getZoneID());
                            return;
                        }

                        AdColonyUnitZone zoneInfo = _zones.get(name);
                        if (null == zoneInfo) {
                            AldeliaLog.d(TAG, "Not find zoneinfo: " + name );
                            return;
                        }

                        zoneInfo.status = "invalid";
                        zoneInfo.bannerView = null;
                        _listener.onBannerRequestNotFilled(name);
                    }
                };

                // The SDK takes a single reward listener. It forwards the zone name, reward name,
                // amount and success flag.
                AdColony.setRewardListener(new AdColonyRewardListener() {
                    @Override
                    public void onReward(AdColonyReward reward) {
                        AldeliaLog.d(TAG, "ad reward " );
                        String name = toZoneName(reward.getZoneID());
                        if (null == name) {
                            AldeliaLog.d(TAG, "Not find zone: " + reward.getZoneID());
                            return;
                        }

                        _listener.onAdColonyV4VCReward(name, reward.getRewardName(), reward.getRewardAmount(), reward.success());
                    }
                });

                if (_listener == null) {
                    AldeliaLog.e(TAG, "_listener is null.");
                }

                // notifyZonesIfAdsAlreadyAvailable is empty in this class, so this call does
                // nothing unless a subclass overrides it.
                notifyZonesIfAdsAlreadyAvailable();
                // Not forced, so only zones with no loaded ad are requested. After a fresh
                // configure that is every zone.
                requestInterstitalAds(false);
            }
        });

    }


    /**
     * Returns null for an ID that is not in the config, and every callback checks for that.
     */
    protected String toZoneName(final String zoneID)
    {
        return  _zoneID2Name.get(zoneID);
    }

    /**
     * Examples: width 1 gives MEDIUM_RECTANGLE, width 3 gives SKYSCRAPER, width 320 with height 50
     * gives new AdColonyAdSize(320, 50). Width 0 or 4 to 10 falls through to BANNER.
     */
    private AdColonyAdSize createBannerSize(AdColonyUnitZone zone)
    {
        AdColonyAdSize size = AdColonyAdSize.BANNER;
        if (1 == zone.width) {
            size = AdColonyAdSize.MEDIUM_RECTANGLE;
        }else if (2 == zone.width) {
            size = AdColonyAdSize.LEADERBOARD;
        }else if (3 == zone.width) {
            size =  AdColonyAdSize.SKYSCRAPER;
        }else if ( zone.width > 10) {
            size = new AdColonyAdSize(zone.width, zone.height);
        }
        else {
            size = AdColonyAdSize.BANNER;
        }

        return size;
    }

    /**
     * Requests both kinds of ad: banner zones go through requestAdView and all other zones through
     * requestInterstitial. force true re-requests zones that already hold an ad.
     */
    public void requestInterstitalAds(final boolean force)
    {
        //setup pre-cache
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for(Map.Entry<String, AdColonyUnitZone> entry : _zones.entrySet()) {
                    AdColonyUnitZone zoneInfo = entry.getValue();

                    if ((! force) && zoneInfo.isAdLoaded()) {
                        continue;
                    }

                    // Set before the request is made, then overwritten by the matching fill or
                    // not-filled callback.
                    zoneInfo.status = "loading";
                    if ( zoneInfo.isBannder() ) {
                        AdColony.requestAdView(
                                zoneInfo.id,
                                _bannerLis,
                                createBannerSize(zoneInfo));
                    } else {
                        AdColonyAdOptions ad_options = new AdColonyAdOptions()
                                .enableConfirmationDialog(zoneInfo.show_pre_popup)
                                .enableResultsDialog(zoneInfo.show_post_popup);

                        AdColony.requestInterstitial(zoneInfo.id, _interstitalLis, ad_options);
                    }
                }
            }
        });
    }


    protected void notifyZonesIfAdsAlreadyAvailable()
    {

    }

    /**
     * Passes straight to the base class's notifyAvailability.
     */
    protected void notifyAdsAvailable(final boolean available, final String zone) {
        notifyAvailability(available, zone);
    }

    /**
     * Looks up the zone by case-insensitive name, stores the new alignment, and stops at the first
     * match. A banner that has a parent is reattached on the main thread with that alignment;
     * otherwise the value is only used by the next play.
     */
    private void setBannerAlignment(final String name, final String alignment) {
        for(Map.Entry<String, AdColonyUnitZone> entry : _zones.entrySet()) {
            final AdColonyUnitZone zone = entry.getValue();
            if (! zone.name.equalsIgnoreCase(name)) {
                continue;
            }
            zone.alignment = alignment;

            if (null == zone.bannerView || null == zone.bannerView.getParent()) {
                return;
            }

            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    addToRootView(getActivity(), zone.bannerView, zone.alignment);
                }
            });
            break;
        }

    }

    /**
     * Accepts either a config name or an SDK zone ID; the ID is tried only when the name lookup
     * fails. Only a banner zone holding a view is affected, and interstitial zones return at once.
     */
    private void hideImpl(String zoneName) {
        AdColonyUnitZone zoneInfo = _zones.get(zoneName);
        if (null == zoneInfo) {
            String name = _zoneID2Name.get(zoneName);
            if (null != name) {
                zoneInfo = _zones.get(name);
            }
        }
        if (null == zoneInfo) {
            AldeliaLog.e(TAG, "Requesting an ad from unknown zone: '" + zoneName + "'");
            return;
        }

        if (! zoneInfo.isBannder() || null == zoneInfo.bannerView) {
            return;
        }

        // The view is destroyed and the container removed on the main thread.
        final AdColonyAdView bannerView = zoneInfo.bannerView;
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                bannerView.destroy();
            }
        });
        // Clearing the view makes isAdLoaded false, so the next non-forced requestInterstitalAds
        // asks for a new banner for this zone.
        zoneInfo.bannerView = null;
        zoneInfo.status = "invalid";
        if (null != bannerLayout) {
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    // Get parent from rootView
                    ViewGroup vg = (ViewGroup)bannerLayout.getParent();
                    if (null != vg) {
                        vg.removeView(bannerLayout);
                    }

                    bannerLayout = null;
                }
            });
        }
    }

    /**
     * A null name is replaced by options' "zone_name", so options must not be null in that case.
     * The result is false only for an unknown zone. A zone with nothing loaded still returns true
     * and reports LOAD_FAILED later.
     */
    public boolean play(String name, JSON options) {
        if (null == name) {
            name = options.get("zone_name").getStringValue();
        }
        AdColonyUnitZone zoneInfo = _zones.get(name);
        if (null == zoneInfo) {
            AldeliaLog.e(TAG, "Requesting an ad from unknown zone: '" + name + "'");
            return false;
        }

        this.__playImpl(zoneInfo);
        return true;
    }

    /**
     * Tears down any previous overlay first. The banner is removed from the old layout because a
     * view can have only one parent before it is added to the new one.
     */
    private void addToRootView(Activity activity, AdColonyAdView bannerAd, String alignment) {

        if (null != bannerLayout) {

            bannerLayout.removeView(bannerAd);

            // Get parent from rootView
            ViewGroup vg = (ViewGroup)bannerLayout.getParent();
            if (null != vg) {
                vg.removeView(bannerLayout);
            }

            bannerLayout = null;
        }

        // The overlay fills the activity's content area, so the rules below position the banner
        // within the whole screen.
        bannerLayout = new RelativeLayout(activity);
        activity.addContentView(bannerLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        String alignmentLC = "";
        if( null != alignment) {
            alignmentLC = alignment.toLowerCase();
        }
        // The checks below are substring matches. "top|right", for example, adds ALIGN_PARENT_TOP
        // and ALIGN_PARENT_RIGHT and no centering rule.
        if (alignmentLC.contains("top")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        if (alignmentLC.contains("bottom")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if (alignmentLC.contains("left")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        if (alignmentLC.contains("right")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        // A lone "top" or "bottom" is also centered horizontally, a lone "left" or "right"
        // vertically, and "center" both ways. A null or empty alignment adds no rule, which leaves
        // the banner at the layout's top-left.
        if (alignmentLC.equalsIgnoreCase("top")
                || alignmentLC.equalsIgnoreCase("center")
                || alignmentLC.equalsIgnoreCase("bottom")){
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        if (alignmentLC.equalsIgnoreCase("left")
                || alignmentLC.equalsIgnoreCase("center")
                || alignmentLC.equalsIgnoreCase("right")){
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        bannerLayout.addView(bannerAd, params);

        // The overlay does not take focus away from the app's own views.
        bannerLayout.setFocusable(false);
    }

    /**
     * _current_zone is set before the posted show runs. A zone without a loaded banner or
     * interstitial reports LOAD_FAILED instead of showing.
     */
    protected void __playImpl(final AdColonyUnitZone zoneInfo)
    {
        _current_zone = zoneInfo;
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A banner zone never reaches the interstitial branches: it is attached if it has
                // a view and reports LOAD_FAILED otherwise. The rewarded and plain interstitial
                // branches differ only in the start action type they record.
                if (zoneInfo.isBannder() && zoneInfo.bannerView != null) {
                    addToRootView(getActivity(), zoneInfo.bannerView, zoneInfo.alignment);
                } else if (zoneInfo.isBannder()) {
                    notifyPlayAdResult(zoneInfo.name, AdActionType.LOAD_FAILED, null);
                } else if (zoneInfo.rewarded()) {
                    _adStartActionType = AdActionType.REWARD_STARTED;

                    if (zoneInfo.interstital != null) {
                        zoneInfo.interstital.show();
                    } else {
                        notifyPlayAdResult(zoneInfo.name, AdActionType.LOAD_FAILED, null);
                    }
                }else {
                    _adStartActionType = AdActionType.AD_STARTED;

                    if (zoneInfo.interstital != null) {
                        zoneInfo.interstital.show();
                    } else {
                        notifyPlayAdResult(zoneInfo.name, AdActionType.LOAD_FAILED, null);
                    }
                }
            }
        });

    }

    /**
     * Uses the first non-rewarded zone. If every zone is rewarded or none is configured, it logs
     * and returns without reporting a play result.
     */
    public void play() {

        if (null ==  _default_zone) {
            AldeliaLog.i(TAG, "Requesting an ad from unknown default zone.");
            return;
        }

        __playImpl(_default_zone);
    }

    /**
     * Same lookup rules as hideImpl, so a config name or an SDK zone ID both work.
     */
    public void hide(final String name) {
        hideImpl(name);
    }

    // Extra support methods

    public String identify()
    {
        // For example "AdColony: user42", or "AdColony: " when the SDK has no app options yet.
        return TAG + ": " + getCustomID();
    }

    public String getId()
    {
        return TAG;
    }

    /**
     * Looks up by config name only and checks only the interstitial slot, so a zone holding just a
     * banner view reports false.
     */
    public boolean available(String zoneName)
    {
        AdColonyUnitZone zone = _zones.get(zoneName);
        if (zone == null) {
            AldeliaLog.i(TAG, "Requesting availability for unknown zone name %s", zoneName);
            return false;
        }
        return zone.interstital != null;

    }

    // Activity events

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    /**
     * Returns false because no activity result is handled here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    /**
     * The argument is passed as a zone name, so it must match a config key. Because it is not
     * null, play never reads the null options.
     */
    private void playVideoAd(String zone_id)
    {
        play(zone_id, null);
    }

    /**
     * The popup flags are not used here; the popups come from the zone's config values, which were
     * applied when the ad was requested.
     */
    private void playV4vc(String zone_id, boolean showPrePopup, boolean showPostPopup)
    {
        play(zone_id, null);
    }

    /**
     * Takes an SDK zone ID and maps it to the name first, so it expects an ID listed in the
     * config.
     */
    public String zoneStatusForZone(String zone_id)
    {
        return _zones.get(_zoneID2Name.get(zone_id)).status;
    }

    /**
     * Changes the user ID on the SDK's current app options. Before the SDK is configured there are
     * no options and this does nothing.
     */
    public void setCustomID(String id)
    {
        if (AdColony.getAppOptions() != null) {
            AdColony.getAppOptions().setUserID(id);
        }
    }

    /**
     * Returns "" until the SDK has app options.
     */
    public String getCustomID()
    {
        if (AdColony.getAppOptions() != null) {
            return AdColony.getAppOptions().getUserID();
        }

        return "";
    }

    public void cancelAd()
    {
    }

    public String getUniqueDeviceID()
    {
        return "";
    }
}
