/*
 * Three kinds of ad, with UNKNOWN first so that it has ordinal zero.
 */
package com.aldelia.reflect;

/**
 * The kind of ad a unit is playing.
 */
public enum AdType {
    UNKNOWN,
    INTERSTITIAL,
    REWARDED
}
