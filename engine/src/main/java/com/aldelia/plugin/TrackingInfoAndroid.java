/*
 * Reads the package name from the Activity that AldeLia.init stored, so it must run after init.
 */
package com.aldelia.plugin;

/**
 * What the engine knows of the installed app for tracking SDKs.
 */
public class TrackingInfoAndroid {
    /** The package name the program runs with. */
    public static String getAppPackageId() {
        return AldeLia.getContext().getPackageName();
    }
}
