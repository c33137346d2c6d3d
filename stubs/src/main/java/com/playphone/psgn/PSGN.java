// Stand-in for the Playphone PSGN SDK (not the real SDK): a local player's social network, kept in memory.
package com.playphone.psgn;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * init succeeds once a secret key is set; the icon shows after doAction(PSGN_SHOW_ICON); scores
 * and unlocked achievements stay in memory, and getLeaderboard answers the local player's best
 * score of all time, of the last 7 days and of the last day.
 */
public final class PSGN {
    private static final Map<String, String> properties = new HashMap<String, String>();
    private static final Set<String> actions = new HashSet<String>();
    private static boolean initialized = false;

    private PSGN() {
    }

    private static void answer(final PSGNHandler handler, final boolean ok, final HashMap<String, Object> values) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (ok) {
                    handler.onComplete(values);
                } else {
                    handler.onFail(values);
                }
            }
        });
    }

    public static synchronized void setProperty(String key, String value, Activity activity) {
        properties.put(key, value);
    }

    public static synchronized String getProperty(String key) {
        return properties.get(key);
    }

    public static synchronized void init(Activity activity, PSGNHandler handler) {
        String secret = properties.get(PSGNConst.PROPERTY_SECRET_KEY);
        initialized = secret != null && secret.length() > 0;
        answer(handler, initialized, new HashMap<String, Object>());
    }

    public static synchronized void doAction(String action) {
        if (initialized) {
            actions.add(action);
        }
    }

    /** Whether an action (e.g. PSGN_SHOW_ICON) has been done since init. */
    public static synchronized boolean hasDone(String action) {
        return actions.contains(action);
    }

    public static void incrementActivity(Activity activity) {
    }

    public static void decrementActivity(Activity activity) {
    }

    public static final class Leaderboards {
        private static final Map<String, List<long[]>> scores = new HashMap<String, List<long[]>>();

        private Leaderboards() {
        }

        public static void submitScore(String leaderboardId, int score) {
            synchronized (scores) {
                if (!scores.containsKey(leaderboardId)) {
                    scores.put(leaderboardId, new ArrayList<long[]>());
                }
                scores.get(leaderboardId).add(new long[] { score, System.currentTimeMillis() });
            }
        }

        public static void getLeaderboard(String leaderboardId, PSGNHandler handler) {
            HashMap<String, Object> values = new HashMap<String, Object>();
            long now = System.currentTimeMillis();
            long day = 24L * 60 * 60 * 1000;
            try {
                synchronized (scores) {
                    List<long[]> list = scores.get(leaderboardId);
                    values.put(PSGNConst.HASH_VALUES_LEADERBOARDS, new JSONObject()
                            .put("all_time", best(list, 0))
                            .put("weekly", best(list, now - 7 * day))
                            .put("today", best(list, now - day)));
                }
            } catch (JSONException e) {
                answer(handler, false, values);
                return;
            }
            answer(handler, initialized, values);
        }

        private static long best(List<long[]> list, long since) {
            long best = 0;
            if (list != null) {
                for (long[] s : list) {
                    if (s[1] >= since && s[0] > best) {
                        best = s[0];
                    }
                }
            }
            return best;
        }
    }

    public static final class Achievements {
        private static final Set<String> unlocked = new HashSet<String>();

        private Achievements() {
        }

        public static void unlock(String achievementId) {
            synchronized (unlocked) {
                unlocked.add(achievementId);
            }
        }

        public static boolean isUnlocked(String achievementId) {
            synchronized (unlocked) {
                return unlocked.contains(achievementId);
            }
        }
    }
}
