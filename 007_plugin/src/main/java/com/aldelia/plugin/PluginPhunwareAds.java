/*
 * Drives Phunware ad units from a JSON configuration and reports their events through
 * AldeLiaPhunwareAdsListener. nativeInit stores the config's "ads" object inside a Runnable passed
 * to AldeLia.runOnMainThread, builds the banner view if a banner entry exists, and loads every
 * entry. show, hide and load then look an entry up by name and dispatch on its "type" string. One
 * field per ad kind holds the SDK object, so a later entry of the same kind replaces the earlier
 * one's object and listener name. setUserID and setCustomData affect only reward loads that run
 * after them.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.phunware.advertising.PwBannerAdView;
import com.phunware.advertising.PwInterstitialAd;
import com.phunware.advertising.PwLandingPageAd;
import com.phunware.advertising.PwRewardedVideoAd;
import com.phunware.advertising.PwVideoInterstitialAd;
import com.phunware.advertising.internal.vast.RVSuccessInfo;
import com.phunware.advertising.internal.vast.TVASTRewardedVideoInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PluginPhunwareAds implements PluginListener {
    private static final String PLUGIN_LOG_TAG = "PluginPhunwareAds";

    /**
     * Matched case-insensitively against each entry's "type" value; an entry whose type matches
     * none of these is stored but ignored by show, hide and load.
     */
    private static final String kTypeBanner = "banner";
    private static final String kTypeInterstitial = "interstitial";
    private static final String kTypeVideo = "video";
    private static final String kTypeReward = "reward";
    private static final String kTypePage = "page";

    /**
     * Keys read from each ad entry; "alignment" and "interval" are read by literal name further
     * down.
     */
    private static final String kType = "type";
    private static final String kZoneID = "id";
    private static final String kTestMode = "test_mode";
    private static final String kVideoType = "video_type";

    /**
     * getActivity casts this to Activity, so it must be an Activity whenever a banner entry is
     * configured.
     */
    private Context _context;
    /**
     * Created in nativeInit; every SDK listener set up by the create methods reports through it.
     */
    private AldeLiaPhunwareAdsListener _listener;
    private PwBannerAdView _bannerAdView = null;
    private PwInterstitialAd _interstitialAd = null;
    private PwVideoInterstitialAd _videoAd = null;
    private PwLandingPageAd _pageAd = null;
    private PwRewardedVideoAd _rewardedVideoAd = null;
    /**
     * Ad entries by configured name; it stays null until nativeInit's Runnable runs, and until
     * then show, hide and load return without doing anything.
     */
    private Map<String, JSON> _ads = null;
    /**
     * An empty value means loadReward sends no user id to the SDK.
     */
    private String _userID = "";
    /**
     * Custom data by reward entry name; loadReward applies it only when a map exists for that
     * name.
     */
    private HashMap<String, HashMap<String, String>> _pwCustomData = null;
    /**
     * Remaining rewarded views by entry name: -1 from loadReward until the SDK's load callback
     * stores its count, read by prepost for the dialog text.
     */
    private Map<String, Integer> _remainingViews = new HashMap<>();

    public PluginPhunwareAds(Context ctx) {
        this._context = ctx;
        this._pwCustomData = new HashMap<String, HashMap<String, String>>();
    }

    /**
     * The boolean from nativeInit is dropped, so a null config fails here only with a log line.
     */
    public void configure(JSON json) {
        nativeInit(json);
    }

    public void setUserID(String userID) {
        this._userID = userID;
    }

    /**
     * A later call for the same name replaces the earlier map; only loads that run afterwards use
     * it.
     */
    public void setCustomData(String zoneName, HashMap<String, String> map) {
        this._pwCustomData.put(zoneName, map);
    }

    /**
     * Returns true as soon as the setup Runnable is handed off, before any ad has loaded; false
     * only for a null config.
     */
    public boolean nativeInit(final JSON config) {
        if (null == config) {
            Log.d(PLUGIN_LOG_TAG, "config json is null");
            return false;
        }

        // A fresh listener on each call discards the entry names recorded by any earlier
        // configuration.
        _listener = new AldeLiaPhunwareAdsListener();

        final String keyADs = "ads";
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The "ads" value must be an object; its keys become the names that show, hide and
                // load take.
                Map<String, JSON> ads = config.get(keyADs).getObjectElements();
                PluginPhunwareAds.this._ads = ads;
                for (Map.Entry<String, JSON> unit : ads.entrySet()) {
                    String name = unit.getKey();
                    JSON v = unit.getValue();
                    String type = v.get(kType).getStringValue();
                    String id = v.get(kZoneID).getStringValue();
                    // The banner view is built before load so that loadBanner finds it; an empty
                    // alignment falls back to "bottom", and only the first banner entry's
                    // alignment is used because createBanner returns early once a view exists.
                    if (type.compareToIgnoreCase(kTypeBanner) == 0) {
                        String alignment = v.get("alignment").getStringValue();
                        if (alignment.length() < 1) {
                            alignment = "bottom";
                        }

                        PluginPhunwareAds.this.createBanner(alignment);
                    }

                    // _ads was assigned just above, so load's guard passes for every entry here;
                    // load posts its own Runnable rather than loading inline.
                    PluginPhunwareAds.this.load(name);
                }
            }
        });

        return true;
    }

    /**
     * Banners are already requesting ads after load, so showing one only makes it visible; reward
     * entries go through the prepost dialog instead of showing directly.
     */
    public void show(final String name) {
        if (_ads == null || _ads.get(name) == null || _ads.get(name).isNull()) {
            return;
        }

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The entry is looked up again inside the Runnable, because the check above ran on
                // the calling thread.
                JSON v = _ads.get(name);
                String type = v.get(kType).getStringValue();
                if (type.compareToIgnoreCase(kTypeBanner) == 0) {
                    PluginPhunwareAds.this._bannerAdView.setVisibility(View.VISIBLE);
                } else if (type.compareToIgnoreCase(kTypeInterstitial) == 0) {
                    _interstitialAd.show();
                } else if (type.compareToIgnoreCase(kTypeVideo) == 0) {
                    _videoAd.show();
                } else if (type.compareToIgnoreCase(kTypeReward) == 0) {
                    prepost(name);
                } else if (type.compareToIgnoreCase(kTypePage) == 0) {
                    _pageAd.show();
                }
            }
        });
    }

    /**
     * Only banner entries react; GONE also removes the banner from layout, while every other type
     * is ignored here.
     */
    public void hide(final String name) {
        if (_ads == null || _ads.get(name) == null || _ads.get(name).isNull()) {
            return;
        }

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JSON v = _ads.get(name);
                String type = v.get(kType).getStringValue();
                if (type.compareToIgnoreCase(kTypeBanner) == 0) {
                    PluginPhunwareAds.this._bannerAdView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Every full-screen kind gets a new SDK instance and listener from its create method before
     * each load, whereas banners reuse the single view built in nativeInit.
     */
    public void load(final String name) {
        if (_ads == null || _ads.get(name) == null || _ads.get(name).isNull()) {
            return;
        }

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JSON v = _ads.get(name);
                String type = v.get(kType).getStringValue();
                // The zone id here goes only to the create methods; the load methods read it again
                // from the entry.
                String id = v.get(kZoneID).getStringValue();

                if (type.compareToIgnoreCase(kTypeBanner) == 0) {
                    loadBanner(name, v);
                } else if (type.compareToIgnoreCase(kTypeInterstitial) == 0) {
                    createInterstitial(id);
                    loadInterstitial(name, v);
                } else if (type.compareToIgnoreCase(kTypeVideo) == 0) {
                    createVideo(id);
                    loadVideo(name, v);
                } else if (type.compareToIgnoreCase(kTypeReward) == 0) {
                    createReward(id);
                    loadReward(name, v);
                } else if (type.compareToIgnoreCase(kTypePage) == 0) {
                    createPage(id);
                    loadPage(name, v);
                }
            }
        });
    }

    /**
     * Builds at most one banner view for the whole plugin; it starts GONE so nothing appears until
     * show is called, and it is placed over the Activity's content.
     */
    private void createBanner(final String alignment) {
        if (_bannerAdView != null) {
            return;
        }
        _bannerAdView = new PwBannerAdView(_context);
        _bannerAdView.setVisibility(View.GONE);
        _bannerAdView.setListener(new PwBannerAdView.BannerAdListener() {
            @Override
            public void onReceiveBannerAd(PwBannerAdView pwBannerAdView) {
                // Each banner callback reports bannerName, which loadBanner sets before ads are
                // requested.
                _listener.adLoaded(_listener.bannerName);
            }

            @Override
            public void onBannerAdError(PwBannerAdView pwBannerAdView, String s) {
                // Banner, interstitial, video and page failures always report error code 1 with
                // the SDK's message; only reward failures pass the SDK's own code.
                _listener.adFailed(_listener.bannerName, 1, s);
            }

            @Override
            public void onBannerAdFullscreen(PwBannerAdView pwBannerAdView) {
                _listener.adDidPresent(_listener.bannerName);
            }

            @Override
            public void onBannerAdDismissFullscreen(PwBannerAdView pwBannerAdView) {
                _listener.adDidDismiss(_listener.bannerName);
            }

            @Override
            public void onBannerAdLeaveApplication(PwBannerAdView pwBannerAdView) {
                _listener.willLeaveApp(_listener.bannerName);
            }
        });

        PluginPhunwareAds.addToRootView(getActivity(), _bannerAdView, alignment);
    }

    private void createInterstitial(String id) {
        // The instance comes from the SDK by context and zone id; setting the listener again on
        // each load replaces the earlier one.
        _interstitialAd = PwInterstitialAd.getInstance(_context, id);
        _interstitialAd.setListener(new PwInterstitialAd.PwInterstitialAdListener() {
            @Override
            public void interstitialDidLoad(PwInterstitialAd pwInterstitialAd) {
                _listener.adLoaded(_listener.interstitialName);
            }

            @Override
            public void interstitialDidClose(PwInterstitialAd pwInterstitialAd) {
                _listener.adDidDismiss(_listener.interstitialName);
            }

            @Override
            public void interstitialDidFail(PwInterstitialAd pwInterstitialAd, String s) {
                _listener.adFailed(_listener.interstitialName, 1, s);
            }

            @Override
            public void interstitialActionWillLeaveApplication(PwInterstitialAd pwInterstitialAd) {
                _listener.willLeaveApp(_listener.interstitialName);
            }
        });
    }

    private void createVideo(String id) {
        _videoAd = PwVideoInterstitialAd.getInstance(_context, id);
        _videoAd.setListener(new PwVideoInterstitialAd.PwVideoInterstitialAdListener() {
            @Override
            public void videoInterstitialDidLoad(PwVideoInterstitialAd pwVideoInterstitialAd) {
                _listener.adLoaded(_listener.videoName);
            }

            @Override
            public void videoInterstitialDidClose(PwVideoInterstitialAd pwVideoInterstitialAd) {
                _listener.adDidDismiss(_listener.videoName);
            }

            @Override
            public void videoInterstitialDidFail(PwVideoInterstitialAd pwVideoInterstitialAd, String s) {
                _listener.adFailed(_listener.videoName, 1, s);
            }

            @Override
            public void videoInterstitialActionWillLeaveApplication(PwVideoInterstitialAd pwVideoInterstitialAd) {
                _listener.willLeaveApp(_listener.videoName);
            }
        });
    }

    private void createReward(String id) {
        _rewardedVideoAd = PwRewardedVideoAd.getInstance(_context, id);
        _rewardedVideoAd.setListener(new PwRewardedVideoAd.PwRewardedVideoAdListener() {
            @Override
            public void rewardedVideoDidLoad(PwRewardedVideoAd pwRewardedVideoAd, TVASTRewardedVideoInfo tvastRewardedVideoInfo) {
                // The remaining count is stored locally for prepost and posted to native before
                // adLoaded, so native receives the count ahead of the load event.
                if (pwRewardedVideoAd != null) {

                    _remainingViews.put(_listener.rewardName, new Integer(tvastRewardedVideoInfo.getRemainingView()));
                    _listener.setRemainingViews(_listener.rewardName, tvastRewardedVideoInfo.getRemainingView());

                    _listener.adLoaded(_listener.rewardName);
                }
            }
            @Override
            public void rewardedVideoDidClose(PwRewardedVideoAd pwRewardedVideoAd, TVASTRewardedVideoInfo tvastRewardedVideoInfo) {
                _listener.adDidDismiss(_listener.rewardName);
            }
            @Override
            public void rewardedVideoDidFail(PwRewardedVideoAd pwRewardedVideoAd, String s, TVASTRewardedVideoInfo tvastRewardedVideoInfo) {
                // Unlike the other kinds, the error code comes from the SDK's video info rather
                // than the fixed value 1.
                _listener.adFailed(_listener.rewardName, tvastRewardedVideoInfo.getError(), s);
            }
            @Override
            public void rewardedVideoActionWillLeaveApplication(PwRewardedVideoAd pwRewardedVideoAd, TVASTRewardedVideoInfo tvastRewardedVideoInfo) {
                _listener.willLeaveApp(_listener.rewardName);
            }
            @Override
            public void rewardedVideoDidEndPlaybackSuccessfully(PwRewardedVideoAd pwRewardedVideoAd, RVSuccessInfo rvSuccessInfo, TVASTRewardedVideoInfo tvastRewardedVideoInfo) {
                // The SDK's custom data passes through JSONObject so that native code receives it
                // as one JSON string.
                JSONObject json = new JSONObject(rvSuccessInfo.getCustomData());
                _listener.reward(_listener.rewardName, rvSuccessInfo.getAmount(), rvSuccessInfo.getCurrencyId(), rvSuccessInfo.getRemainingViews(), json.toString());
            }
        });

    }

    private void createPage(String id) {
        _pageAd = PwLandingPageAd.getInstance(_context, id);
        _pageAd.setListener(new PwLandingPageAd.PwPageAdListener() {
            @Override
            public void pageDidLoad(PwLandingPageAd pwLandingPageAd) {
                _listener.adLoaded(_listener.pageName);
            }

            @Override
            public void pageDidClose(PwLandingPageAd pwLandingPageAd) {
                _listener.adDidDismiss(_listener.pageName);
            }

            @Override
            public void pageDidFail(PwLandingPageAd pwLandingPageAd, String s) {
                _listener.adFailed(_listener.pageName, 1, s);
            }

            @Override
            public void pageActionWillLeaveApplication(PwLandingPageAd pwLandingPageAd) {
                _listener.willLeaveApp(_listener.pageName);
            }
        });
    }

    /**
     * test_mode falls back to false and the refresh interval to 60 when "interval" is null; for
     * example, {"id":"z","interval":30} sets 30, and leaving the key out sets 60.
     */
    private void loadBanner(String name, JSON v) {
        String id = v.get(kZoneID).getStringValue();
        boolean testMode = v.get(kTestMode).getBooleanValue(false);
        _bannerAdView.setZone(id);
        _bannerAdView.setTestMode(testMode);
        int interval = 60;
        if (!v.get("interval").isNull()) {
            interval = v.get("interval").getIntValue();
        }
        _bannerAdView.setAdUpdateInterval(interval);
        // The name is set before startRequestingAds so the first callback already reports this
        // entry.
        _listener.bannerName = name;
        _bannerAdView.startRequestingAds();
    }

    private void loadInterstitial(String name, JSON v) {
        String id = v.get(kZoneID).getStringValue();
        boolean testMode = v.get(kTestMode).getBooleanValue(false);
        _interstitialAd.setZone(id);
        _interstitialAd.setTestMode(testMode);
        _listener.interstitialName = name;
        _interstitialAd.load();
    }

    private void loadVideo(String name, JSON v) {
        String id = v.get(kZoneID).getStringValue();
        boolean testMode = v.get(kTestMode).getBooleanValue(false);
        // An empty video_type becomes "all" before it is passed to setPlacementType.
        String videoType = v.get(kVideoType).getStringValue();
        if (videoType.length() < 1)
            videoType = "all";
        _videoAd.setZone(id);
        _videoAd.setTestMode(testMode);
        _videoAd.setPlacementType(videoType);
        _listener.videoName = name;
        _videoAd.load();
    }

    private void loadReward(String name, JSON v) {
        // -1 marks "count not yet known"; if prepost runs before the load callback, the dialog
        // shows -1.
        _remainingViews.put(name, new Integer(-1));

        String id = v.get(kZoneID).getStringValue();
        boolean testMode = v.get(kTestMode).getBooleanValue(false);
        _rewardedVideoAd.setZone(id);
        _rewardedVideoAd.setTestMode(testMode);
        // The user id is sent only when setUserID was given a non-empty value before this load.
        if (_userID.length() > 0) {
            _rewardedVideoAd.setUserId(_userID);
        }
        if (_pwCustomData.containsKey(name)) {
            _rewardedVideoAd.setCustomData(_pwCustomData.get(name));
        }

        _listener.rewardName = name;
        _rewardedVideoAd.load();
    }

    private void loadPage(String name, JSON v) {
        String id = v.get(kZoneID).getStringValue();
        boolean testMode = v.get(kTestMode).getBooleanValue(false);
        _pageAd.setZone(id);
        _pageAd.setTestMode(testMode);
        _listener.pageName = name;
        _pageAd.load();
    }

    /**
     * Adds a new full-screen RelativeLayout on top of the Activity's content and places the
     * wrap-content banner in it; alignment matching ignores case, and paired names such as
     * "left_bottom" and "bottom_left" give the same rules. Any unrecognized value, for example
     * "middle", falls back to top centre.
     */
    private static void addToRootView(final Activity activity, View bannerView, final String alignment) {
        RelativeLayout viewLayout = new RelativeLayout(activity);
        activity.addContentView(viewLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        if ("top".equalsIgnoreCase(alignment)) {
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if ("bottom".equalsIgnoreCase(alignment)) {
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if ("right".equalsIgnoreCase(alignment)) {
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bannerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if ("left".equalsIgnoreCase(alignment)) {
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bannerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if ("center".equalsIgnoreCase(alignment)) {
            bannerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if ("top_left".equalsIgnoreCase(alignment) || "left_top".equalsIgnoreCase(alignment)) {
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if ("top_right".equalsIgnoreCase(alignment) || "right_top".equalsIgnoreCase(alignment)) {
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        } else if ("bottom_left".equalsIgnoreCase(alignment) || "left_bottom".equalsIgnoreCase(alignment)) {
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if ("bottom_right".equalsIgnoreCase(alignment) || "right_bottom".equalsIgnoreCase(alignment)) {
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        viewLayout.addView(bannerView, bannerLayoutParams);
        // The overlay layout is made non-focusable.
        viewLayout.setFocusable(false);
    }

    /**
     * Throws ClassCastException when the context is not an Activity.
     */
    private Activity getActivity() {
        return (Activity)_context;
    }

    // Asks the user to confirm before the rewarded video is shown.
    protected void prepost(final String name) {
        // Reads the count that loadReward or the reward load callback stored under this entry
        // name.
        int remainingViews = _remainingViews.get(name).intValue();

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this._context);
        dlgBuilder.setMessage(String.format("You have %d Remaining views. Press OK to see the Rewarded Video.", remainingViews));
        dlgBuilder.setTitle("Phunware");
        // OK closes the dialog and then shows the video; Dismiss only closes it and sends no event
        // to native.
        dlgBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                _rewardedVideoAd.show();
            }
        });
        dlgBuilder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = dlgBuilder.create();
        alert.show();
    }

    /**
     * The PluginListener lifecycle hooks do nothing in this plugin.
     */
    public void onStart() {

    }

    public void onStop() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    /**
     * Returns false for every input, as does onActivityResult below.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
