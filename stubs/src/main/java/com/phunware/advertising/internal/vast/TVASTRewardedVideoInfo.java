// Stand-in for Phunware Advertising (not the real SDK): the state of a rewarded video zone.
package com.phunware.advertising.internal.vast;

public class TVASTRewardedVideoInfo {
    private final int remainingViews;
    private final int error;

    public TVASTRewardedVideoInfo(int remainingViews, int error) {
        this.remainingViews = remainingViews;
        this.error = error;
    }

    public int getRemainingView() {
        return remainingViews;
    }

    public int getError() {
        return error;
    }
}
