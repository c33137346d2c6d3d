// Stand-in for SOOMLA Grow (not the real SDK): what the Highway connection reports.
package com.soomla.highway.lite;

public interface HighwayEventListener {
    void onHighwayInitialized();

    void onHighwayConnected();

    void onHighwayDisconnected();
}
