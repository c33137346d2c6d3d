/*
 * Each call passes a Hashtable of string keys and values, and the two getters report the SDK's
 * version and the plug-in's version as text.
 */
package com.aldelia.plugin;

import java.util.Hashtable;

/**
 * The older ads plug-in interface, which the engine drives with string tables.
 */
public interface InterfaceAds {
    void init(Hashtable<String, String> config);

    void showAds(Hashtable<String, String> info);

    void hideAds(Hashtable<String, String> info);

    void setDebug(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
