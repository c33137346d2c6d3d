/*
 * Gives subclasses a no-op AppModuleListener, so each one overrides only the callbacks it handles;
 * PluginLeadBoltAdUnitListener overrides all six.
 */
package com.aldelia.plugin;

import com.apptracker.android.listener.AppModuleListener;

/**
 * Base listener with empty handlers for every LeadBolt module callback.
 */
public class AldeLiaLeadBoltListener implements AppModuleListener {

    public void onModuleLoaded(String placement) {

    }

    public void onMediaFinished(boolean view) {

    }

    public void onModuleClicked(String placement) {

    }

    public void onModuleCached(String placement) {

    }

    public void onModuleClosed(String placement) {

    }

    public void onModuleFailed(String placement, String error, boolean cache) {

    }

}
