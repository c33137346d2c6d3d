// Stand-in for SOOMLA Grow (not the real SDK): insights refreshed from the local Highway; a refresh while Highway is not connected fails.
package com.soomla.highway.lite.insights;

import android.os.Handler;
import android.os.Looper;

import com.soomla.highway.lite.GrowHighway;

import java.util.ArrayList;

public class GrowInsights {
    private static final GrowInsights instance = new GrowInsights();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InsightsEventListener listener;
    private PayInsights payInsights;

    public static GrowInsights getInstance() {
        return instance;
    }

    public void initialize(final InsightsEventListener eventListener) {
        listener = eventListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                eventListener.onGrowInsightsInitialized();
            }
        });
    }

    public void refreshInsights() {
        if (listener == null) {
            return;
        }
        listener.onInsightsRefreshStarted();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!GrowHighway.getInstance().isConnected()) {
                    listener.onInsightsRefreshFailed();
                    return;
                }
                payInsights = new PayInsights(new ArrayList<Integer>(GrowHighway.getInstance().getPurchaseHours()));
                listener.onInsightsRefreshFinished();
            }
        });
    }

    public UserInsights getUserInsights() {
        return payInsights == null ? null : new UserInsights(payInsights);
    }

    public PayInsights getUserPayInsights() {
        return payInsights;
    }
}
