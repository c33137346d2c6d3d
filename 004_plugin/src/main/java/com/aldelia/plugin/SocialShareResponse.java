/*
 * Plain holder for one share outcome. SocialShareUnit.notifyShareState passes its three fields on
 * to PluginShareEvent.
 */
package com.aldelia.plugin;

/**
 * The result of a share, sent to native code on "PluginShareEvent".
 */
public class SocialShareResponse {
    public enum SocialShareState {
        SocialShareStateSuccess,
        SocialShareStateFail,
        SocialShareStateCancelled,
        SocialShareStateSelected,
        SocialShareStateSelectCancelled,
    }

    public SocialShareState state;
    public String error;
    public String platform;
}
