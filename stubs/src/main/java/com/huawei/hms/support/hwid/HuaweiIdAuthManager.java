// Stand-in for Huawei Account Kit (not the real SDK): the device's local Huawei ID, signed in to each app until it signs out.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public class HuaweiIdAuthManager {
    /** Status when the sign-in screen returns without a sign-in. */
    public static final int SIGN_IN_CANCELLED = 2012;

    private static final Set<Context> signedOutApps = Collections.newSetFromMap(new WeakHashMap<Context, Boolean>());
    private static Activity screenActivity;
    private static HuaweiIdAuthParams screenParams;

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(activity, params);
    }

    /** The sign-in screen answers the request that opened it last; the local player signs in there. */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        Activity activity = screenActivity;
        HuaweiIdAuthParams params = screenParams;
        screenActivity = null;
        screenParams = null;
        if (data == null || activity == null) {
            return Task.fromException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign in cancelled", null)));
        }
        return Task.fromResult(signIn(activity, params));
    }

    public static void awaitSignIn(Activity activity, HuaweiIdAuthParams params) {
        screenActivity = activity;
        screenParams = params;
    }

    public static boolean isSignedIn(Context ctx) {
        return !signedOutApps.contains(ctx.getApplicationContext());
    }

    public static void signOut(Context ctx) {
        signedOutApps.add(ctx.getApplicationContext());
    }

    public static AuthHuaweiId signIn(Activity activity, HuaweiIdAuthParams params) {
        signedOutApps.remove(activity.getApplicationContext());
        // One local player; its open id is per app, as the service gives each app its own.
        String openId = UUID.nameUUIDFromBytes(activity.getPackageName().getBytes(StandardCharsets.UTF_8)).toString();
        // The tokens are random strings that no server can verify, unlike the SDK's, whose ID
        // token is a signed JWT.
        return new AuthHuaweiId(openId, "Local Player",
                params.requestsIdToken() ? "idtoken." + UUID.randomUUID() : null,
                params.requestsAuthorizationCode() ? "authcode." + UUID.randomUUID() : null,
                "accesstoken." + UUID.randomUUID(), params.getScopeList());
    }
}
