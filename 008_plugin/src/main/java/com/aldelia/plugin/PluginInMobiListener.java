/*
 * Forwards each banner and interstitial callback to native code as a PluginInMobiEvent emitted
 * under the name "PluginInMobiEvent". Each handler builds the event on the SDK callback thread,
 * capturing the failure status or a JSON string of the callback's map, and posts only the emit
 * call through AldeLia.runOnGLThread. Maps are flattened by map2json, so native code receives
 * string keys and string values.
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
 * Unlike PluginInMobiAdUnitListener it keeps no state and starts no reloads; it only reports
 * events, including the user-left-application ones that listener ignores.
 */
public class PluginInMobiListener extends AldeLiaInMobiListener
{
    @Override
    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
        // The event is built before posting and captured as a final local so the Runnable can
        // reach it; only the emit itself happens on the GL thread.
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.bannerDidFinishLoading);
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
        // The InMobiAdRequestStatus object is handed to the event as is, so the failure reason
        // travels with it.
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.bannerDidFailToLoadWithError, inMobiAdRequestStatus);
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdDisplayed(InMobiBanner inMobiBanner) {
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.bannerDidPresentScreen);
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdDismissed(InMobiBanner inMobiBanner) {
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.bannerDidDismissScreen);
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        // Interaction parameters are serialised here, on the callback thread, so the posted task
        // carries only a string.
        String str = map2json(map).toString();
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.bannerDidInteractWithParams, str);
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onUserLeftApplication(InMobiBanner inMobiBanner) {
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.userWillLeaveApplicationFromBanner);
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        // Reward details go through the same conversion, so a reward map such as {coins=5} arrives
        // as the JSON text {"coins":"5"}, with the number turned into a string.
        String str = map2json(map).toString();
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.bannerRewardActionCompletedWithRewards, str);
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        String str = map2json(map).toString();
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.interstitialRewardActionCompletedWithRewards, str);
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.interstitialDidPresent);
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.interstitialDidDismiss);
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        String str = map2json(map).toString();
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.interstitialDidInteractWithParams, str);
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.interstitialDidFinishLoading);
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        // Interstitial failures carry the request status just like banner failures, so native code
        // can read the reason for either ad kind.
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.interstitialDidFailToLoadWithError, inMobiAdRequestStatus);
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        // The two user-left callbacks emit distinct event types, letting native code tell which ad
        // kind took the user out of the app.
        final PluginInMobiEvent event = new PluginInMobiEvent(PluginInMobiEvent.EventType.userWillLeaveApplicationFromInterstitial);
        AldeLia.runOnGLThread(new Runnable(){
            public void run(){
                NativeBridge.emit("PluginInMobiEvent", event);
            }
        });
    }

    /**
     * Builds a JSONObject by calling toString on each key and value, so numeric or nested values
     * are flattened to their string forms.
     */
    private JSONObject map2json(Map<Object, Object> map) {
        JSONObject json = new JSONObject();
        // A null map is allowed and yields an empty object, which serialises as "{}".
        if (null != map) {
            for (Object k : map.keySet()) {
                try {
                    // If put throws JSONException the entry is skipped silently and the rest of
                    // the map is still copied; a later key with the same string form overwrites an
                    // earlier one.
                    json.put(k.toString(), map.get(k).toString());
                } catch (JSONException el) {
                }
            }
        }
        return json;
    }
}
