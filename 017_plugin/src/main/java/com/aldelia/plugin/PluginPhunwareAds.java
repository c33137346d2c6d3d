/*
 * Builds Phunware ad objects from the "ads" object of a config and relays their callbacks to
 * AldeLiaPhunwareAdsListener. configure calls nativeInit, which posts work through
 * AldeLia.runOnMainThread. That work stores the entries in _ads, creates the ad object for each
 * entry's type and calls load with the entry's key. show, hide and load look a key up in _ads,
 * re-read its type and act on the shared field for that kind. The load helpers apply the zone and
 * test mode and record the key in the listener, so later callbacks report it.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.phunware.advertising.PwBannerAdView;
import com.phunware.advertising.PwInterstitialAd;
import com.phunware.advertising.PwLandingPageAd;
import com.phunware.advertising.PwRewardedVideoAd;
import com.phunware.advertising.PwVideoInterstitialAd;
import com.phunware.advertising.internal.vast.RVSuccessInfo;
import com.phunware.advertising.internal.vast.TVASTRewardedVideoInfo;

import java.util.Map;

/**
 * Creates the Phunware ad objects from the AldeLia config and passes their events to the native
 * side through AldeLiaPhunwareAdsListener. It keeps at most one ad object of each kind.
 */
public class PluginPhunwareAds implements PluginListener {

    private static final String PLUGIN_LOG_TAG = "PluginPhunwareAds";

    /**
     * Each entry's "type" field is matched against these values ignoring case. Entries of any
     * other type are skipped.
     */
    private static final String kTypeBanner = "banner";
    private static final String kTypeInterstitial = "interstitial";
    private static final String kTypeVideo = "video";
    private static final String kTypeReward = "reward";
    private static final String kTypePage = "page";

    /**
     * Keys read from each ad entry: its kind, its Phunware zone, whether to request test ads
     * (false when unset, through getBooleanValue(false)) and, for video, the placement type.
     */
    private static final String kType = "type";
    private static final String kZoneID = "id";
    private static final String kTestMode = "test_mode";
    private static final String kVideoType = "video_type";

    /**
     * Replaced by each nativeInit; ad callbacks read this field when they fire, so they report
     * through the newest listener and its name fields.
     */
    private AldeLiaPhunwareAdsListener _listener;
    private Context _context;
    /**
     * Each create method fills its field only while it is null, so a later entry of the same kind
     * reuses the object built for the first one.
     */
    private PwBannerAdView _bannerAdView = null;
    private PwInterstitialAd _interstitialAd = null;
    private PwVideoInterstitialAd _videoAd = null;
    private PwLandingPageAd _pageAd = null;
    private PwRewardedVideoAd _rewardedVideoAd = null;

    /**
     * Maps each config key to its ad entry; set inside nativeInit's posted work and read by show,
     * hide and load.
     */
    private Map<String, JSON> _ads = null;
    /**
     * An empty value means no user id is sent with rewarded video loads.
     */
    private String _userID = "";

    public PluginPhunwareAds(Context ctx) {
        _context = ctx;
    }

    /**
     * The boolean from nativeInit is dropped here, so a null config fails silently apart from the
     * log line.
     */
    public void configure(JSON config) {
        nativeInit(config);
    }

    /**
     * Only loadReward reads this, so it must be set before a rewarded ad loads to go with that
     * request.
     */
    public void setUserID(String userID) {
        _userID = userID;
    }

    /**
     * Returns false only for a null config; otherwise it returns true once the work is posted,
     * whatever that work later finds in the config.
     */
    public boolean nativeInit(final JSON config){
        if (null == config) {
            Log.d(PLUGIN_LOG_TAG, "config json is null");
            return false;
        }

        // Built before posting, so the callbacks registered by the create methods have a listener
        // to call.
        _listener = new AldeLiaPhunwareAdsListener();

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Every key under "ads" names one ad, and its value is the entry that load and
                // show read back later.
                Map<String, JSON> ads = config.get("ads").getObjectElements();

                _ads = ads;

                for (Map.Entry<String, JSON> entry : ads.entrySet()) {
                    String key = entry.getKey();
                    JSON value = entry.getValue();

                    String type = value.get(kType).getStringValue();
                    String zoneID = value.get(kZoneID).getStringValue();

                    // Types match ignoring case, so "Banner" counts as a banner; a banner entry
                    // with an empty alignment is placed with "bottom".
                    if (type.compareToIgnoreCase(kTypeBanner) == 0) {
                        String alignment = value.get("alignment").getStringValue();
                        if (alignment.length() < 1) {
                          alignment = "bottom";
                        }
                        createBanner(alignment);
                    } else if (type.compareToIgnoreCase(kTypeInterstitial) == 0) {
                        // With two interstitial entries a and b, one PwInterstitialAd is made with
                        // a's zone; load a and then load b each reset its zone and
                        // interstitialName, so its events report whichever loaded last.
                        createInterstitial(zoneID);
                    } else if (type.compareToIgnoreCase(kTypeVideo) == 0) {
                        createVideo(zoneID);
                    } else if (type.compareToIgnoreCase(kTypePage) == 0) {
                        createPage(zoneID);
                    } else if (type.compareToIgnoreCase(kTypeReward) == 0) {
                        createReward(zoneID);
                    }

                    // Runs for every entry, including unknown types, which load's dispatch also
                    // ignores; load posts its own work instead of loading inline.
                    load(key);
                }
            }
        });

        return true;
    }

    public void show(final String name) {
        // _ads is read without a null check, so configure's posted work must already have set it;
        // an unknown name returns here without posting anything.
        if (_ads.get(name) == null || _ads.get(name).isNull()) {
            return;
        }
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JSON value = _ads.get(name);
                String type = value.get(kType).getStringValue();
                // Banners start hidden, so showing one only makes its view visible; it has been
                // requesting ads since load.
                if (type.compareToIgnoreCase(kTypeBanner) == 0) {
                    _bannerAdView.setVisibility(View.VISIBLE);
                } else if (type.compareToIgnoreCase(kTypeInterstitial) == 0) {
                    _interstitialAd.show();
                } else if (type.compareToIgnoreCase(kTypeVideo) == 0) {
                    _videoAd.show();
                } else if (type.compareToIgnoreCase(kTypeReward) == 0) {
                    _rewardedVideoAd.show();
                } else if (type.compareToIgnoreCase(kTypePage) == 0) {
                    _pageAd.show();
                }
            }
        });
    }

    /**
     * Only banners react; for any other kind the posted work finds no matching branch and does
     * nothing.
     */
    public void hide(final String name) {
        if (_ads.get(name) == null || _ads.get(name).isNull()) {
            return;
        }
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JSON value = _ads.get(name);
                String type = value.get(kType).getStringValue();
                if (type.compareToIgnoreCase(kTypeBanner) == 0) {
                    _bannerAdView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Dispatches on the stored type to a load helper, which assumes the matching create method
     * already filled its field, as nativeInit does just before calling this.
     */
    public void load(final String name) {
        if (_ads.get(name) == null || _ads.get(name).isNull()) {
            return;
        }
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JSON value = _ads.get(name);
                String type = value.get(kType).getStringValue();
                if (type.compareToIgnoreCase(kTypeBanner) == 0) {
                    loadBanner(name, value);
                } else if (type.compareToIgnoreCase(kTypeInterstitial) == 0) {
                    loadInterstitial(name, value);
                } else if (type.compareToIgnoreCase(kTypeVideo) == 0) {
                    loadVideo(name, value);
                } else if (type.compareToIgnoreCase(kTypeReward) == 0) {
                    loadReward(name, value);
                } else if (type.compareToIgnoreCase(kTypePage) == 0) {
                    loadPage(name, value);
                }
            }
        });
    }

    private void createBanner(String alignment) {
        if (_bannerAdView != null) {
            return;
        }
        // The view is created GONE and stays hidden until show, even while it receives ads.
        _bannerAdView = new PwBannerAdView(_context);
        _bannerAdView.setVisibility(View.GONE);
        // Each callback reads _listener.bannerName when it fires, so it reports the key set by the
        // latest loadBanner, and every banner error carries code 1.
        _bannerAdView.setListener(new PwBannerAdView.BannerAdListener() {
            @Override
            public void onReceiveBannerAd(PwBannerAdView pwBannerAdView) {
                _listener.adLoaded(_listener.bannerName);
            }

            @Override
            public void onBannerAdError(PwBannerAdView pwBannerAdView, String errorMsg) {
                _listener.adFailed(_listener.bannerName, 1, errorMsg);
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
        // Needs _context to be an Activity, because getActivity casts it.
        addToRootView(getActivity(), _bannerAdView, alignment);
    }

    private void createInterstitial(String zoneID) {
        if (_interstitialAd != null) {
            return;
        }
        _interstitialAd = PwInterstitialAd.getInstance(_context, zoneID);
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
            public void interstitialDidFail(PwInterstitialAd pwInterstitialAd, String error) {
                // Interstitial, video and page failures all report the fixed code 1; only rewarded
                // video takes a code from the SDK info.
                _listener.adFailed(_listener.interstitialName, 1, error);
            }

            @Override
            public void interstitialActionWillLeaveApplication(PwInterstitialAd pwInterstitialAd) {
                _listener.willLeaveApp(_listener.interstitialName);
            }
        });
    }

    private void createVideo(String zoneID) {
        if (_videoAd != null) {
            return;
        }
        _videoAd = PwVideoInterstitialAd.getInstance(_context, zoneID);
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
            public void videoInterstitialDidFail(PwVideoInterstitialAd pwVideoInterstitialAd, String error) {
                _listener.adFailed(_listener.videoName, 1, error);
            }

            @Override
            public void videoInterstitialActionWillLeaveApplication(PwVideoInterstitialAd pwVideoInterstitialAd) {
                _listener.willLeaveApp(_listener.videoName);
            }
        });
    }

    private void createReward(String zoneID) {
        if (_rewardedVideoAd != null) {
            return;
        }
        _rewardedVideoAd = PwRewardedVideoAd.getInstance(_context, zoneID);
        _rewardedVideoAd.setListener(new PwRewardedVideoAd.PwRewardedVideoAdListener() {
            @Override
            public void rewardedVideoDidLoad(PwRewardedVideoAd rewardedVideoAd, TVASTRewardedVideoInfo rewardedVideoInfo) {
                // setRemainingViews is called before adLoaded so the count goes out first; nothing
                // is sent when the ad argument is null.
                if (rewardedVideoAd != null) {
                    _listener.setRemainingViews(_listener.rewardName, rewardedVideoInfo.getRemainingView());
                    _listener.adLoaded(_listener.rewardName);
                }
            }

            @Override
            public void rewardedVideoDidClose(PwRewardedVideoAd rewardedVideoAd, TVASTRewardedVideoInfo rewardedVideoInfo) {
                _listener.adDidDismiss(_listener.rewardName);
            }

            @Override
            public void rewardedVideoDidFail(PwRewardedVideoAd rewardedVideoAd, String error, TVASTRewardedVideoInfo rewardedVideoInfo) {
                // Unlike the other kinds, the error code comes from rewardedVideoInfo.getError()
                // instead of a fixed 1.
                _listener.adFailed(_listener.rewardName, rewardedVideoInfo.getError(), error);
            }

            @Override
            public void rewardedVideoActionWillLeaveApplication(PwRewardedVideoAd rewardedVideoAd, TVASTRewardedVideoInfo rewardedVideoInfo) {
                _listener.willLeaveApp(_listener.rewardName);
            }

            @Override
            public void rewardedVideoDidEndPlaybackSuccessfully(PwRewardedVideoAd rewardedVideoAd, RVSuccessInfo rewardedVideoSuccessInfo, TVASTRewardedVideoInfo rewardedVideoInfo) {
                // Amount, currency id and remaining views all come from the success info and go
                // out in one reward call.
                _listener.reward(_listener.rewardName, rewardedVideoSuccessInfo.getAmount(), rewardedVideoSuccessInfo.getCurrencyId(), rewardedVideoSuccessInfo.getRemainingViews());
            }
        });
    }

    private void createPage(String zoneID) {
        if (_pageAd != null) {
            return;
        }

        _pageAd = PwLandingPageAd.getInstance(_context, zoneID);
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
            public void pageDidFail(PwLandingPageAd pwLandingPageAd, String error) {
                _listener.adFailed(_listener.pageName, 1, error);
            }

            @Override
            public void pageActionWillLeaveApplication(PwLandingPageAd pwLandingPageAd) {
                _listener.willLeaveApp(_listener.pageName);
            }
        });
    }

    private void loadBanner(String name, JSON value) {
        String zoneID = value.get(kZoneID).getStringValue();
        // Test mode is false when the entry lacks the key.
        boolean testMode = value.get(kTestMode).getBooleanValue(false);

        _bannerAdView.setZone(zoneID);
        _bannerAdView.setTestMode(testMode);

        // An interval of 30 in the entry gives 30; an interval that reads as null keeps 60. The
        // unit is whatever setAdUpdateInterval expects.
        int interval = 60;
        if (!value.get("interval").isNull()) {
            interval = value.get("interval").getIntValue();
        }
        _bannerAdView.setAdUpdateInterval(interval);
        // The name is stored before requesting, so callbacks from this request carry this key.
        _listener.bannerName = name;
        _bannerAdView.startRequestingAds();
    }

    private void loadInterstitial(String name, JSON value) {
        String zoneID = value.get(kZoneID).getStringValue();
        boolean testMode = value.get(kTestMode).getBooleanValue(false);

        _interstitialAd.setZone(zoneID);
        _interstitialAd.setTestMode(testMode);
        _listener.interstitialName = name;
        _interstitialAd.load();
    }

    private void loadVideo(String name, JSON value) {
        String zoneID = value.get(kZoneID).getStringValue();
        boolean testMode = value.get(kTestMode).getBooleanValue(false);
        // An empty video_type falls back to "all" before it reaches setPlacementType.
        String videoType = value.get(kVideoType).getStringValue();
        if (videoType.length() < 1) {
            videoType = "all";
        }

        _videoAd.setZone(zoneID);
        _videoAd.setTestMode(testMode);
        _videoAd.setPlacementType(videoType);
        _listener.videoName = name;
        _videoAd.load();
    }

    private void loadReward(String name, JSON value) {
        String zoneID = value.get(kZoneID).getStringValue();
        boolean testMode = value.get(kTestMode).getBooleanValue(false);

        _rewardedVideoAd.setZone(zoneID);
        _rewardedVideoAd.setTestMode(testMode);

        // The user id is passed only when setUserID gave a non-empty value before this load.
        if (_userID.length() > 0) {
            _rewardedVideoAd.setUserId(_userID);
        }
        _listener.rewardName = name;
        _rewardedVideoAd.load();
    }

    private void loadPage(String name, JSON value) {
        String zoneID = value.get(kZoneID).getStringValue();
        boolean testMode = value.get(kTestMode).getBooleanValue(false);
        _pageAd.setZone(zoneID);
        _pageAd.setTestMode(testMode);
        _listener.pageName = name;
        _pageAd.load();
    }

    /**
     * Each call adds a new full-screen RelativeLayout over the activity content and places the
     * banner in it by alignment, matched ignoring case. Corner names accept either order, so
     * "left_top" acts like "top_left". Any unmatched value, such as "middle", lands top-centered.
     */
    private static void addToRootView(Activity activity, View bannerAd, String alignment) {
        RelativeLayout layout = new RelativeLayout(activity);
        activity.addContentView(layout,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if ("top".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if ("bottom".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if ("right".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if ("left".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if ("center".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if ("top_left".equalsIgnoreCase(alignment) || "left_top".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if ("top_right".equalsIgnoreCase(alignment) || "right_top".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if ("bottom_left".equalsIgnoreCase(alignment) || "left_bottom".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if ("bottom_right".equalsIgnoreCase(alignment) || "right_bottom".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        layout.addView(bannerAd, params);
        layout.setFocusable(false);
    }

    private Activity getActivity() {
        // Throws ClassCastException if the plugin was constructed with a Context that is not an
        // Activity.
        return (Activity) _context;
    }

    /**
     * The lifecycle hooks do nothing: ad objects are not paused, resumed or released here, and
     * back presses and activity results are never consumed.
     */
    @Override public void onStart(){}
    @Override public void onStop(){}
    @Override public void onResume(){}
    @Override public void onPause(){}
    @Override public void onDestroy(){}
    @Override public boolean onBackPressed(){ return false; }
    @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data){ return false; }
}
