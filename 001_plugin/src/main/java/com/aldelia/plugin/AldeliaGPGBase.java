package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;

/**
 * GPG base class
 */

public class AldeliaGPGBase implements PluginListener {
    public static final String GPG_TAG = "AldeliaPlay";
    public static final String S_NOT_CONNECTED = "Api client not connected.";

    /**
     * Registers with AldeLia so lifecycle callbacks reach this instance; ctx is not kept here.
     */
    public AldeliaGPGBase(Context ctx) {
        AldeLia.addListener(this);
    }

    /**
     * Static, so every GPG subclass shares one authentication client.
     */
    protected static AldeliaGPGAuthentication _apiClient = null; // Looked up from the registered plugins in nativeInit
    public boolean nativeInit(JSON config) {
        __injectAPIClient();
        // A true debug flag sets the AldeliaPlay log level to 0.
        boolean debug = config.get("debug").getBooleanValue();
        if (debug) {
            AldeliaLog.GetLog(GPG_TAG).setLevel(0);
        }
        return true;
    }

    private void __injectAPIClient() {
        // Stays null when no authentication plugin is registered under this path.
        _apiClient = (AldeliaGPGAuthentication) AldeLia.getPlugin("com/aldelia/plugin/AldeliaGPGAuthentication");
    }

    public boolean isConnected() {
        return _apiClient != null && _apiClient.isConnected();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int responseCode, Intent data) {
        // Returns true for every request code.
        return true;
    }
}
