// Stand-in for Huawei Account Kit (not the real SDK): signs this device's local Huawei ID in and out of the app.
package com.huawei.hms.support.hwid.service;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * HuaweiIdAuthService is a class here; in the SDK it is an interface obtained from
 * HuaweiIdAuthManager.getService.
 */
public class HuaweiIdAuthService {
    /** Status of a silent sign-in while the app is signed out: the user must sign in on the screen. */
    public static final int SIGN_IN_REQUIRED = 2002;

    private final Activity activity;
    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthService(Activity activity, HuaweiIdAuthParams params) {
        this.activity = activity;
        this.params = params;
    }

    public Task<AuthHuaweiId> silentSignIn() {
        if (!HuaweiIdAuthManager.isSignedIn(activity)) {
            return Task.fromException(new ApiException(new Status(SIGN_IN_REQUIRED, "sign in required", getSignInIntent())));
        }
        return Task.fromResult(HuaweiIdAuthManager.signIn(activity, params));
    }

    public Intent getSignInIntent() {
        HuaweiIdAuthManager.awaitSignIn(activity, params);
        return new Intent("com.huawei.hms.account.SIGN_IN").putExtra("idToken", params.requestsIdToken())
                .putExtra("authorizationCode", params.requestsAuthorizationCode());
    }

    public Task<Void> signOut() {
        HuaweiIdAuthManager.signOut(activity);
        // The task returned here is already complete; the SDK's sign-out task completes later.
        return Task.fromResult(null);
    }
}
