// Stand-in for the Appnext SDK (not the real SDK): settings of one video format.
package com.appnext.ads.fullscreen;

public class RewardedConfig extends VideoConfig {
}
