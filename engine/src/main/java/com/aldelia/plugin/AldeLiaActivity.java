/*
 * AldeLia.init runs in onCreate before the engine is used, and every notification Intent, the
 * first and later ones, goes to PluginMisc. Each lifecycle callback walks AldeLia.listeners. On
 * the way up (start, resume) the platform runs first. On the way down (stop, pause, destroy) the
 * plug-ins run first, while the Activity is still in its earlier state.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The program's start: brings up the engine and hands the Activity's lifecycle to every plug-in.
 */
public class AldeLiaActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AldeLia.init(this);
        PluginMisc.onHandleNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this Intent instead of the one that started
        // the Activity.
        setIntent(intent);
        PluginMisc.onHandleNotification(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (PluginListener l : AldeLia.listeners) {
            l.onStart();
        }
    }

    @Override
    protected void onStop() {
        for (PluginListener l : AldeLia.listeners) {
            l.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (PluginListener l : AldeLia.listeners) {
            l.onResume();
        }
    }

    @Override
    protected void onPause() {
        for (PluginListener l : AldeLia.listeners) {
            l.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (PluginListener l : AldeLia.listeners) {
            l.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        for (PluginListener l : AldeLia.listeners) {
            // The |= operator still calls every listener's onBackPressed after one has handled it,
            // so all are told; the default back action runs only when none handled it.
            handled |= l.onBackPressed();
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listeners' boolean results are ignored here, and every listener sees every result,
        // whatever its request code.
        for (PluginListener l : AldeLia.listeners) {
            l.onActivityResult(requestCode, resultCode, data);
        }
    }
}
