// Stand-in for Google Mobile Ads (not the real SDK): a banner size in dp; full width is the screen's,
// and auto height is 32, 50 or 90 dp by the screen's height.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return width == FULL_WIDTH ? m.widthPixels : Math.round(width * m.density);
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        int h = height;
        if (h == AUTO_HEIGHT) {
            float screen = m.heightPixels / m.density;
            h = screen <= 400 ? 32 : screen <= 720 ? 50 : 90;
        }
        return Math.round(h * m.density);
    }
}
