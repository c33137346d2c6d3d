// Stand-in for Huawei Game Service (not the real SDK): hands out the app client.
package com.huawei.hms.jos;

import android.app.Activity;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class JosApps {
    /**
     * Activity and account are ignored here; the real SDK binds the client to them.
     */
    public static JosAppsClient getJosAppsClient(Activity activity, AuthHuaweiId id) {
        return new JosAppsClient();
    }
}
