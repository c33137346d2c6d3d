// Stand-in for the Chartboost SDK (not the real SDK): an In-Play ad cached for a location; show uses it up.
package com.chartboost.sdk.InPlay;

import com.chartboost.sdk.Chartboost;

public class CBInPlay {
    private final String location;

    private CBInPlay(String location) {
        this.location = location;
    }

    public static void cacheInPlay(String location) {
        Chartboost.cache(Chartboost.IN_PLAY, location);
    }

    public static boolean hasInPlay(String location) {
        return Chartboost.cached[Chartboost.IN_PLAY].contains(location);
    }

    public static CBInPlay getInPlay(String location) {
        return hasInPlay(location) ? new CBInPlay(location) : null;
    }

    public void show() {
        Chartboost.cached[Chartboost.IN_PLAY].remove(location);
    }
}
