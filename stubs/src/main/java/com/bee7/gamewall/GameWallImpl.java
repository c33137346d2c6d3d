// Stand-in for the Bee7 SDK (not the real SDK): a game wall that is available once it has an API key; showing it opens it and grants one reward, on the main looper; back closes it.
package com.bee7.gamewall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bee7.gamewall.interfaces.Bee7GameWallManager;
import com.bee7.sdk.common.Reward;

public class GameWallImpl {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Bee7GameWallManager manager;
    private final String apiKey;
    private final boolean available;
    private long campaigns;
    private boolean paused;
    private boolean destroyed;
    private boolean visible;

    public GameWallImpl(Context context, Bee7GameWallManager manager, String apiKey) {
        this.manager = manager;
        this.apiKey = apiKey;
        this.available = apiKey != null && apiKey.length() > 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                GameWallImpl.this.manager.onAvailableChange(available);
            }
        });
    }

    public void checkForClaimData(Intent intent) {
        // No advertised app hands claim data back to this stand-in.
    }

    public void show(Activity activity) {
        if (!available || paused || destroyed) {
            return;
        }
        visible = true;
        manager.onVisibleChange(true, true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                manager.onGiveReward(new Reward(apiKey, 1, 1, false, ++campaigns, false));
            }
        });
    }

    public void showReward(Reward reward, Activity activity) {
        Toast.makeText(activity, "+" + reward.getVirtualCurrencyAmount(), Toast.LENGTH_SHORT).show();
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        destroyed = true;
    }

    /** True when the wall is open: back closes it, unless the manager keeps it open. */
    public boolean onBackPressed() {
        if (!visible) {
            return false;
        }
        if (manager.onGameWallWillClose()) {
            visible = false;
            manager.onVisibleChange(false, true);
        }
        return true;
    }
}
