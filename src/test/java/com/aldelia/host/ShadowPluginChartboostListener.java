/*
 * Replaces PluginChartboostListener's native callbacks under Robolectric so that each records its
 * name and arguments with EngineCalls; all but one return nothing.
 */
package com.aldelia.host;

import com.aldelia.plugin.PluginChartboostListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginChartboostListener.class)
public class ShadowPluginChartboostListener {
    @Implementation
    protected static void onChartboostCached(String location) {
        EngineCalls.record("PluginChartboostListener.onChartboostCached", location);
    }

    /**
     * The one callback that answers always returns true, whatever the location, after recording
     * it, so a script cannot make this check say no.
     */
    @Implementation
    protected static boolean onChartboostShouldDisplay(String location) {
        EngineCalls.record("PluginChartboostListener.onChartboostShouldDisplay", location);
        return true;
    }

    @Implementation
    protected static void onChartboostDisplay(String location) {
        EngineCalls.record("PluginChartboostListener.onChartboostDisplay", location);
    }

    @Implementation
    protected static void onChartboostDismiss(String location) {
        EngineCalls.record("PluginChartboostListener.onChartboostDismiss", location);
    }

    @Implementation
    protected static void onChartboostClose(String location) {
        EngineCalls.record("PluginChartboostListener.onChartboostClose", location);
    }

    @Implementation
    protected static void onChartboostClick(String location) {
        EngineCalls.record("PluginChartboostListener.onChartboostClick", location);
    }

    @Implementation
    protected static void onChartboostReward(String location, int reward) {
        EngineCalls.record("PluginChartboostListener.onChartboostReward", location, reward);
    }

    /**
     * The failure code is recorded as the raw int passed in, after the location.
     */
    @Implementation
    protected static void onChartboostFailedToLoad(String location, int e) {
        EngineCalls.record("PluginChartboostListener.onChartboostFailedToLoad", location, e);
    }

    /**
     * Its first argument is the URI whose click failed, not a location; it is recorded before the
     * code.
     */
    @Implementation
    protected static void onChartboostFailToRecordClick(String uri, int e) {
        EngineCalls.record("PluginChartboostListener.onChartboostFailToRecordClick", uri, e);
    }

    /**
     * Confirmation and store completion take no arguments, so only their names are recorded.
     */
    @Implementation
    protected static void onChartboostConfirmation() {
        EngineCalls.record("PluginChartboostListener.onChartboostConfirmation");
    }

    @Implementation
    protected static void onChartboostCompleteStore() {
        EngineCalls.record("PluginChartboostListener.onChartboostCompleteStore");
    }
}
