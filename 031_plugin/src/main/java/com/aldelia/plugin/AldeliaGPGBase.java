/*
 * Common base for the Play Games plugins. The constructor registers each instance with AldeLia as
 * a lifecycle listener. nativeInit fetches the authentication plugin into a static client field
 * shared by all subclasses. The lifecycle hooks do nothing, and onActivityResult always returns
 * true.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;

public class AldeliaGPGBase implements PluginListener {
    /**
     * Static and therefore shared by every subclass. It stays null until some subclass's
     * nativeInit runs.
     */
    protected static AldeliaGPGAuthentication _apiClient = null;
    public static final String S_NOT_CONNECTED  = "Api client not connected.";
    public static final String GPG_TAG          = "GPG";

    public AldeliaGPGBase(Context ctx) {
        AldeLia.addListener(this);
    }

    public boolean nativeInit(JSON cfg) {
        __injectAPIClient();
        boolean debug = cfg.get("debug").getBooleanValue();
        if (debug) {
            AldeliaLog.GetLog(AldeliaGPGBase.GPG_TAG).setLevel(0);
        }
        return true;
    }
    /**
     * Looks up the authentication plugin by its path-style name and casts it to
     * AldeliaGPGAuthentication.
     */
    private void __injectAPIClient() {
        _apiClient = (AldeliaGPGAuthentication)AldeLia.getPlugin("com/aldelia/plugin/AldeliaGPGAuthentication");
    }

    public boolean isConnected() {
        return _apiClient.isConnected();
    }

    //call back stage
    public void onStart() {}
    public void onStop() {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
    public boolean onBackPressed() {return false;}
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {return true;}
}
