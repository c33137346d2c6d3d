// Stand-in for Huawei Game Service (not the real SDK): the app client; init has nothing to set up here.
package com.huawei.hms.jos;

public class JosAppsClient {
    /**
     * Does nothing here; the real init starts the game service for the app.
     */
    public void init() {
    }
}
