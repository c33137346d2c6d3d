/*
 * Turns InMobi banner and interstitial callbacks into PluginInMobiEvent objects and sends each one
 * through NativeBridge.emit under the fixed name "PluginInMobiEvent". Each callback builds its
 * event on the thread that called it, then hands a Runnable to AldeLia.runOnGLThread, which
 * performs the emit. Interaction and reward maps are first flattened into JSON text by map2json.
 * Load failures carry the InMobiAdRequestStatus object itself. The listener holds no fields, so
 * callbacks share no state and may arrive in any order.
 */
package com.aldelia.plugin;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.aldelia.jnibridge.NativeBridge;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance can be registered on both ad kinds, because it implements both listener interfaces;
 * the overloads are told apart only by their first parameter type.
 */
public class PluginInMobiListener implements InMobiBanner.BannerAdListener, InMobiInterstitial.InterstitialAdListener
{
    @Override
    public void onAdLoadSucceeded(final InMobiBanner inMobiBanner) {
        // The event is built here, outside the Runnable, and captured as a final local, so the
        // deferred emit sends exactly what existed when the callback fired.
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.bannerDidFinishLoading);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdLoadFailed(final InMobiBanner inMobiBanner, final InMobiAdRequestStatus inMobiAdRequestStatus) {
        // The status object is passed through as-is rather than turned into text, so whatever
        // PluginInMobiEvent reads from it happens when the event is built.
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.bannerDidFailToLoadWithError, inMobiAdRequestStatus);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdDisplayed(final InMobiBanner inMobiBanner) {
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.bannerDidPresentScreen);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdDismissed(final InMobiBanner inMobiBanner) {
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.bannerDidDismissScreen);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdInteraction(final InMobiBanner inMobiBanner, final Map<Object, Object> map) {
        // The map is converted now, on the callback thread, so the Runnable captures only an
        // immutable String and not the caller's map.
        String params = map2json(map).toString();
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.bannerDidInteractWithParams, params);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onUserLeftApplication(final InMobiBanner inMobiBanner) {
        // The banner and interstitial variants of this callback use different event types, which
        // is the only way receivers can tell which ad kind the user left from.
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.userWillLeaveApplicationFromBanner);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdRewardActionCompleted(final InMobiBanner inMobiBanner, final Map<Object, Object> map) {
        String params = map2json(map).toString();
        // Reward maps go through the same conversion, so every reward value arrives as a string; a
        // null map gives "{}".
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.bannerRewardActionCompletedWithRewards, params);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdRewardActionCompleted(final InMobiInterstitial inMobiInterstitial, final Map<Object, Object> map) {
        String params = map2json(map).toString();
        // This overload differs from the banner one only in its event type; the rewards payload is
        // built the same way.
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.interstitialRewardActionCompletedWithRewards, params);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdDisplayed(final InMobiInterstitial inMobiInterstitial) {
        // Interstitial event types use names such as didPresent and didDismiss, while banner ones
        // say PresentScreen and DismissScreen, so receivers must match each set separately.
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.interstitialDidPresent);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdDismissed(final InMobiInterstitial inMobiInterstitial) {
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.interstitialDidDismiss);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdInteraction(final InMobiInterstitial inMobiInterstitial, final Map<Object, Object> map) {
        String params = map2json(map).toString();
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.interstitialDidInteractWithParams, params);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdLoadSucceeded(final InMobiInterstitial inMobiInterstitial) {
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.interstitialDidFinishLoading);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdLoadFailed(final InMobiInterstitial inMobiInterstitial, final InMobiAdRequestStatus inMobiAdRequestStatus) {
        // The interstitial failure mirrors the banner one, carrying the request status rather than
        // a message string.
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.interstitialDidFailToLoadWithError, inMobiAdRequestStatus);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onUserLeftApplication(final InMobiInterstitial inMobiInterstitial) {
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.userWillLeaveApplicationFromInterstitial);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    /**
     * Flattens a map into a JSONObject whose keys and values are all strings. For example,
     * {reward=10} becomes {"reward":"10"}, so the number 10 turns into the text "10".
     */
    private  JSONObject map2json(Map<Object, Object> map) {
        JSONObject json = new JSONObject();

        // A null map yields an empty JSONObject, which the callers serialise as "{}".
        if (null != map) {
            for (Object key : map.keySet()) {
                try {
                    // Keys whose toString results are equal collapse into one entry, and the later
                    // put wins according to keySet order. If put throws a JSONException, only that
                    // entry is dropped and the loop goes on.
                    json.put(key.toString(), map.get(key).toString());
                } catch (JSONException e) {
                }
            }
        }

        return json;
    }
}
