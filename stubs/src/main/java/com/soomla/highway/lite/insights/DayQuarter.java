// Stand-in for SOOMLA Grow (not the real SDK): the quarters of a day that pay insights split purchases into.
package com.soomla.highway.lite.insights;

public enum DayQuarter {
    _12am_6am, _6am_12pm, _12pm_6pm, _6pm_12am
}
