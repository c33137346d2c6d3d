/*
 * Only init has a default; every other callback must be written, and the two boolean callbacks
 * report whether the plug-in handled the event.
 */
package com.aldelia.plugin;

import android.content.Intent;

/**
 * The Activity's lifecycle, as the engine hands it to each registered plug-in.
 */
public interface PluginListener {
    default void init() {
    }

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();

    boolean onBackPressed();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
