// Stand-in for the Fyber SDK 8 (not the real SDK): starts with an app id; the requesters answer only once a start with a non-empty app id has been made.
package com.fyber;

import android.app.Activity;

import java.util.Map;

public class Fyber {
    public static final String RELEASE_VERSION_STRING = "8.0.0";

    private static boolean started;
    private final String appId;

    private Fyber(String appId) {
        this.appId = appId;
    }

    /**
     * The activity is ignored here, as are the arguments of the three with-steps below, which the
     * SDK keeps for its requests.
     */
    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withParameters(Map<String, String> parameters) {
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public Fyber withUserId(String userId) {
        return this;
    }

    public Settings start() {
        started = appId != null && appId.length() > 0;
        if (!started) {
            throw new IllegalArgumentException("Fyber needs an app id to start");
        }
        return new Settings();
    }

    public static boolean isStarted() {
        return started;
    }

    public static class Settings {
        public Settings notifyUserOnCompletion(boolean notify) {
            return this;
        }

        public Settings notifyUserOnReward(boolean notify) {
            return this;
        }
    }
}
