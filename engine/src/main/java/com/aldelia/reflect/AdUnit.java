/*
 * A unit is configured and observed, then checked and played per zone. What happens after a play
 * reaches the registered observers, not the return value of play. The lifecycle members mirror
 * PluginListener.
 */
package com.aldelia.reflect;

import android.content.Intent;

import com.aldelia.plugin.JSON;

/**
 * An ad network as the mediation sees it: configured from its config block, played by zone, and
 * observed for results and availability.
 */
public interface AdUnit {
    String getId();

    String identify();

    void configure(JSON config);

    void observe(AdUnitObserver observer);

    void observeAvailability(AdUnitAvailabilityObserver observer);

    boolean play(String zone, JSON params);

    void play();

    boolean available(String zone);

    void hide(String zone);

    void cacheControl(JSON opts);

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();

    boolean onBackPressed();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
