// Stand-in for LeadBolt's AppTracker SDK (not the real SDK): what a module reports.
package com.apptracker.android.listener;

public interface AppModuleListener {
    void onModuleLoaded(String placement);

    void onMediaFinished(boolean view);

    void onModuleClicked(String placement);

    void onModuleCached(String placement);

    void onModuleClosed(String placement);

    void onModuleFailed(String placement, String error, boolean cache);
}
