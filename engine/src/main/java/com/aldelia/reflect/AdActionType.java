/*
 * Constants must keep their positions, because adding or reordering one changes the numbers native
 * code receives.
 */
package com.aldelia.reflect;

/**
 * What happened to an ad. PluginAldeliaAds sends the ordinal to the engine, so the order below is
 * the value native code receives: 0 LOADED ... 8 REWARD_CANCELED.
 */
public enum AdActionType {
    LOADED,
    LOAD_FAILED,
    AD_STARTED,
    AD_ENDED,
    AD_CANCELED,
    CLICKED,
    REWARD_STARTED,
    REWARD_ENDED,
    REWARD_CANCELED
}
