// Stand-in for Huawei Game Service (not the real SDK): the floating game window, a small view over the app.
package com.huawei.hms.jos.games.buoy;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class BuoyClient {
    public static final String DESCRIPTION = "HMS float window";

    private final Activity activity;
    private View window;

    public BuoyClient(Activity activity) {
        this.activity = activity;
    }

    public void showFloatWindow() {
        if (window == null) {
            window = new View(activity);
            window.setBackgroundColor(Color.rgb(207, 10, 44));
            window.setContentDescription(DESCRIPTION);
            activity.addContentView(window, new ViewGroup.LayoutParams(96, 96));
        }
        window.setVisibility(View.VISIBLE);
    }

    public void hideFloatWindow() {
        if (window != null) {
            window.setVisibility(View.GONE);
        }
    }
}
