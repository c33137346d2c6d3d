package com.aldelia.plugin;

/**
 * The result of a share, sent to native code on "PluginShareEvent". The states keep the order of
 * 074's ShareState, then the share panel's two.
 */
public class SocialShareResponse {
    public enum SocialShareState {
        SocialShareStateNone,
        SocialShareStateUnkonw,
        SocialShareStateBegin,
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
