// Stand-in for SOOMLA Grow (not the real SDK): what Grow Insights reports.
package com.soomla.highway.lite.insights;

public interface InsightsEventListener {
    void onGrowInsightsInitialized();

    void onInsightsRefreshFailed();

    void onInsightsRefreshFinished();

    void onInsightsRefreshStarted();
}
