// Stand-in for the AgeCheq library (not the real SDK): a local parental-consent service that answers on the main looper.
package com.agecheq.agecheqlib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * A request needs the developer key, the app id and a PIN, else it answers rtn "error". No parent
 * has verified the child or authorized the app here, so check answers an unverified child under 13
 * whom the app may not serve yet, with the number of checks of that PIN so far (trials). associate
 * keeps the data under the PIN.
 */
public class AgeCheqApi {
    public interface OnCheckReturnListener {
        void onCheckReturn(String rtn, String rtnmsg, int checkType, boolean appAuthorized, boolean appBlocked,
                           int parentVerified, boolean under13, boolean under18, boolean underDevAge, int trials);
    }

    public interface OnAssociateReturnListener {
        void onAssociateReturn(String rtn, String rtnmsg);
    }

    private static final Map<String, Integer> checks = new HashMap<String, Integer>();
    private static final Map<String, String> associated = new HashMap<String, String>();

    public static synchronized void check(Activity activity, String devKey, String appId, String pin,
                                          final OnCheckReturnListener listener) {
        final String error = error(devKey, appId, pin);
        Integer count = checks.get(pin);
        final int trials = error != null ? 0 : count == null ? 1 : count + 1;
        if (error == null) {
            checks.put(pin, trials);
        }
        post(new Runnable() {
            public void run() {
                listener.onCheckReturn(error == null ? "success" : "error", error == null ? "" : error, 0,
                        false, false, 0, true, true, true, trials);
            }
        });
    }

    public static synchronized void associate(Activity activity, String devKey, String appId, String pin, String data,
                                              final OnAssociateReturnListener listener) {
        final String error = error(devKey, appId, pin);
        if (error == null) {
            associated.put(pin, data);
        }
        post(new Runnable() {
            public void run() {
                listener.onAssociateReturn(error == null ? "success" : "error", error == null ? "" : error);
            }
        });
    }

    private static String error(String devKey, String appId, String pin) {
        if (devKey == null || devKey.isEmpty() || appId == null || appId.isEmpty()) {
            return "invalid developer key or app id";
        }
        return pin == null || pin.isEmpty() ? "invalid pin" : null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
