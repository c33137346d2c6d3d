/*
 * Receives the InMobi banner and interstitial callbacks and passes each one to its own private
 * native method. Overloads keep the two ad types apart by parameter type, so one instance can
 * serve both, as PluginInMobi does. Data the native side needs is read from the SDK objects before
 * posting: a load failure passes its status code's enum ordinal and its message, and the
 * interaction and reward maps are flattened to JSON text by map2json.
 */
package com.aldelia.plugin;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//
// listener for banner and interstitial ad
//
public class PluginInMobiListener implements InMobiBanner.BannerAdListener, InMobiInterstitial.InterstitialAdListener {

    /**
     * Each SDK callback is forwarded to a native method through AldeLia.runOnGLThread. Game code
     * therefore receives ad events on the GL thread, not on the thread the SDK calls back on.
     */
    @Override
    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onBannerAdLoadSucceeded();
                    }
                }
        );
    }

    @Override
    public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
        // The code sent is the enum ordinal, so its meaning depends on the declaration order of
        // the SDK's status-code enum, and the native side must decode it in that order. The values
        // are copied into final locals so the Runnable carries only an int and a String.
        final int code = inMobiAdRequestStatus.getStatusCode().ordinal();
        final String msg = inMobiAdRequestStatus.getMessage();
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onBannerAdLoadFailed(code, msg);
                    }
                }
        );
    }

    @Override
    public void onAdDisplayed(InMobiBanner inMobiBanner) {
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onBannerAdDisplayed();
                    }
                }
        );
    }

    @Override
    public void onAdDismissed(InMobiBanner inMobiBanner) {
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onBannerAdDismissed();
                    }
                }
        );
    }

    @Override
    public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        // The map is serialised on the callback thread before posting. For example, a map
        // {reward=10} reaches native code as {"reward":"10"}.
        final String p = map2json(map).toString();
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onBannerAdInteraction(p);
                    }
                }
        );
    }

    @Override
    public void onUserLeftApplication(InMobiBanner inMobiBanner) {
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onBannerUserLeftApplication();
                    }
                }
        );
    }

    @Override
    public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        // Same JSON flattening as for interactions, sent to the banner reward native method.
        final String p = map2json(map).toString();
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onBannerAdRewardActionCompleted(p);
                    }
                }
        );
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        // The interstitial reward callback uses the interstitial native method, so the native side
        // can tell which ad type granted the reward.
        final String p = map2json(map).toString();
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialAdRewardActionCompleted(p);
                    }
                }
        );
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialAdDisplayed();
                    }
                }
        );
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialAdDismissed();
                    }
                }
        );
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        final String p = map2json(map).toString();
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialAdInteraction(p);
                    }
                }
        );
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialAdLoadSucceeded();
                    }
                }
        );
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        // msg1 is the status-code ordinal and msg2 the SDK message, in the same order as the
        // banner failure path.
        final int msg1 = inMobiAdRequestStatus.getStatusCode().ordinal();
        final String msg2 = inMobiAdRequestStatus.getMessage();
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialAdLoadFailed(msg1, msg2);
                    }
                }
        );
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialUserLeftApplication();
                    }
                }
        );
    }

    /**
     * Every key and value goes through toString, so all JSON values are strings. An entry whose
     * put throws JSONException is left out instead of failing the whole map.
     */
    private JSONObject map2json(Map<Object, Object> map)
    {
        JSONObject jobj = new JSONObject();
        for (Object key : map.keySet()) {
            try {
                jobj.put(key.toString(), map.get(key).toString());
            } catch (JSONException e) {
            }
        }
        return jobj;
    }

    //
    // banner
    //
    private native void onBannerAdLoadSucceeded();

    /**
     * Implemented in native code. code is the status enum ordinal and message is the SDK's text.
     */
    private native void onBannerAdLoadFailed(int code, String message);

    private native void onBannerAdDisplayed();

    private native void onBannerAdDismissed();

    /**
     * p is JSON object text produced by map2json.
     */
    private native void onBannerAdInteraction(String p);

    private native void onBannerUserLeftApplication();

    private native void onBannerAdRewardActionCompleted(String p);

    //
    // interstitial
    //
    private native void onInterstitialAdRewardActionCompleted(String p);

    private native void onInterstitialAdDisplayed();

    private native void onInterstitialAdDismissed();

    private native void onInterstitialAdInteraction(String p);

    private native void onInterstitialAdLoadSucceeded();

    /**
     * Mirrors onBannerAdLoadFailed: ordinal code first, then the message.
     */
    private native void onInterstitialAdLoadFailed(int code, String message);

    private native void onInterstitialUserLeftApplication();
}
