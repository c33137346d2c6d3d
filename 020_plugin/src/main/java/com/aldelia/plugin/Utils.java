/*
 * Returns the current Configuration's orientation value as it is, with no mapping, so any value
 * Android reports passes through.
 */
package com.aldelia.plugin;

import android.content.Context;

public class Utils {
    /**
     * The screen's orientation as the app-open ad takes it: 1 portrait, 2 landscape.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
