// Stand-in for the Unity Ads 3 SDK (not the real SDK): where a banner sits on the screen.
package com.unity3d.services.banners.view;

public enum BannerPosition {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT, CENTER, NONE
}
