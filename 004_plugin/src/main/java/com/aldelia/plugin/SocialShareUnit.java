/*
 * Holds the Context each share unit is built with. Every result goes through notifyShareState,
 * which unpacks a SocialShareResponse into PluginShareEvent.sendEventToNative.
 */
package com.aldelia.plugin;

import android.content.Context;

import java.util.Map;

/**
 * Base of the share units (SMS, EMail, Facebook). The engine loads a unit like any plug-in, calls
 * configure, then share or shareDialog; every result reaches it on "PluginShareEvent".
 */
public abstract class SocialShareUnit {
    protected Context mContext;

    public SocialShareUnit(Context ctx) {
        mContext = ctx;
    }

    public abstract boolean configure(JSON configInfo);

    public abstract boolean share(Map<String, String> info);

    public abstract boolean shareDialog(Map<String, String> info);

    public void notifyShareState(SocialShareResponse resp) {
        // The fields are passed as they are, so a null error or platform is not replaced.
        PluginShareEvent.sendEventToNative(resp.state, resp.error, resp.platform);
    }
}
