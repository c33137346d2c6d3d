// Stand-in for Huawei IAP (not the real SDK): one IAP client per Activity.
package com.huawei.hms.iap;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class Iap {
    private static final Map<Activity, IapClient> CLIENTS = new WeakHashMap<>();

    public static synchronized IapClient getIapClient(Activity activity) {
        IapClient client = CLIENTS.get(activity);
        if (client == null) {
            client = new IapClient(activity);
            CLIENTS.put(activity, client);
        }
        return client;
    }
}
