// Stand-in for Phunware Advertising (not the real SDK): a rewarded video.
package com.phunware.advertising;

import android.content.Context;

import com.phunware.advertising.internal.vast.RVSuccessInfo;
import com.phunware.advertising.internal.vast.TVASTRewardedVideoInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Each zone allows VIEWS views: a video watched to its end gives 1 "coins" with the custom data
 * given for it, and one view less; a zone with none left fails to load (error 1).
 */
public class PwRewardedVideoAd extends PwAd {
    public interface PwRewardedVideoAdListener {
        void rewardedVideoDidLoad(PwRewardedVideoAd ad, TVASTRewardedVideoInfo info);

        void rewardedVideoDidClose(PwRewardedVideoAd ad, TVASTRewardedVideoInfo info);

        void rewardedVideoDidFail(PwRewardedVideoAd ad, String error, TVASTRewardedVideoInfo info);

        void rewardedVideoActionWillLeaveApplication(PwRewardedVideoAd ad, TVASTRewardedVideoInfo info);

        void rewardedVideoDidEndPlaybackSuccessfully(PwRewardedVideoAd ad, RVSuccessInfo success, TVASTRewardedVideoInfo info);
    }

    public static final int VIEWS = 10;
    private static final Map<String, Integer> watched = new HashMap<String, Integer>();

    private PwRewardedVideoAdListener listener;
    private HashMap<String, String> customData = new HashMap<String, String>();
    public String userId;

    private PwRewardedVideoAd(String zone) {
        super(zone);
    }

    public static PwRewardedVideoAd getInstance(Context context, String zone) {
        return new PwRewardedVideoAd(zone);
    }

    public void setListener(PwRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCustomData(HashMap<String, String> customData) {
        this.customData = customData;
    }

    private int remaining() {
        Integer views = watched.get(zone);
        return VIEWS - (views == null ? 0 : views);
    }

    String loadError() {
        return remaining() > 0 ? null : "no remaining views";
    }

    void played() {
        watched.put(zone, VIEWS - remaining() + 1);
        listener.rewardedVideoDidEndPlaybackSuccessfully(this, new RVSuccessInfo(1, "coins", remaining(), customData), info(0));
    }

    private TVASTRewardedVideoInfo info(int error) {
        return new TVASTRewardedVideoInfo(remaining(), error);
    }

    void didLoad() {
        listener.rewardedVideoDidLoad(this, info(0));
    }

    void didFail(String error) {
        listener.rewardedVideoDidFail(this, error, info(1));
    }

    void didClose() {
        listener.rewardedVideoDidClose(this, info(0));
    }
}
