// Stand-in for the Bee7 SDK (not the real SDK): the advertiser session type the game wall plug-in holds.
package com.bee7.sdk.advertiser;

public interface Advertiser {
    void resume();

    void pause();

    void stop();
}
