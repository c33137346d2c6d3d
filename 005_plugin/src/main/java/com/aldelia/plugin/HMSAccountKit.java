/*
 * Signs the user in to a Huawei ID account and sends the outcome to native code as an HMSResult.
 * login builds the auth params for the chosen login type and then takes one of two paths. Silent
 * sign-in reports through task listeners. The interactive path starts the sign-in activity, and
 * its result comes back through onActivityResult with ReqCode. Both paths turn the account into
 * JSON with account2Json and hand it to sendToNative. hwidService holds the service from the
 * latest login so that logout can sign out, and login requires the context to be an Activity.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import org.json.JSONException;
import org.json.JSONObject;

public class HMSAccountKit extends HMSBase {

    private static final String TAG = "HMSAccountKit";
    /**
     * Request code for the sign-in activity; onActivityResult only handles results that carry this
     * value.
     */
    private static final int ReqCode = 19500;
    /**
     * Null until login creates a service; each login call replaces it.
     */
    private HuaweiIdAuthService hwidService;

    public HMSAccountKit(Context ctx) {
        super(ctx);

        // Registers this kit as an AldeLia listener so the activity callbacks it overrides reach
        // it.
        AldeLia.addListener(this);
        hwidService = null;
    }

    public void configure(String config) {
    }

    public void init() {
    }

    /**
     * loginType 0 runs silent sign-in; 1 requests an ID token; 2 or any other value requests an
     * authorization code. Every non-zero type goes through the sign-in activity, so loginType 5
     * behaves exactly like 2.
     */
    public void login(int loginType) {

        Activity act = getActivity();
        // A context that is not an Activity returns here without emitting any event, so native
        // code receives no result for this call.
        if (null == act) {
            loge(TAG, "Activity reference is null");
            return;
        }

        HuaweiIdAuthParamsHelper helper = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM);

        switch (loginType) {
            case 0:
                // silent sign in needs no extra params
                break;
            case 1:
                helper.setIdToken();
                break;
            case 2:
                helper.setAuthorizationCode();
                break;
            // Unknown types fall back to the authorization-code flow.
            default:
                helper.setAuthorizationCode();
                break;
        }

        HuaweiIdAuthParams authParams = helper.createParams();

        // Stored before signing in so that logout targets the service from the most recent login.
        hwidService = HuaweiIdAuthManager.getService(act, authParams);
        // The silent path never starts an activity, so its outcome must be reported from these
        // listeners rather than from onActivityResult.
        if (0 == loginType) {
            // Silent sign in.
            hwidService.silentSignIn().addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
                @Override
                public void onSuccess(AuthHuaweiId authHuaweiId) {
                    HMSResult rst = HMSResult.createAccountResult(true);
                    rst.setJsonInfo(account2Json(authHuaweiId));
                    HMSAccountKit.this.sendToNative(rst);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    HMSResult rst = HMSResult.createAccountResult(false);
                    // An ApiException puts its status code in the message; any other exception
                    // contributes its own message text.
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException)e;
                        rst.setMessage("silent signIn failed status:" + apiException.getStatusCode());
                    } else {
                        rst.setMessage("silent signIn failed : " + e.getMessage());
                    }
                    HMSAccountKit.this.sendToNative(rst);
                }
            });
        } else {
            // The outcome is delivered later to onActivityResult with ReqCode.
            act.startActivityForResult(hwidService.getSignInIntent(), ReqCode);
        }
    }

    /**
     * Does nothing before the first login. The signOut task is not observed, so no event is sent
     * to native code.
     */
    public void logout() {
        if (null == hwidService) {
            return;
        }
        hwidService.signOut();
    }

    /**
     * Adds only the string fields that are non-null, so missing values are left out of the JSON
     * rather than written as null. If a JSONException occurs, the result is an empty string, which
     * is then passed on as jsonInfo.
     */
    private String account2Json(AuthHuaweiId hwid) {
        String jsonStr = "";

        try {
            JSONObject obj = new JSONObject();
            String value = null;

            value = hwid.getIdToken();
            if (null != value) {
                obj.put("idToken", value);
            }
            value = hwid.getEmail();
            if (null != value) {
                obj.put("email", value);
            }
            value = hwid.getAgeRange();
            if (null != value) {
                obj.put("ageRange", value);
            }
            value = hwid.getAccessToken();
            if (null != value) {
                obj.put("accessToken", value);
            }
            value = hwid.getAuthorizationCode();
            if (null != value) {
                obj.put("authorizationCode", value);
            }
            value = hwid.getAvatarUriString();
            if (null != value) {
                obj.put("avatarUriString", value);
            }
            value = hwid.getCountryCode();
            if (null != value) {
                obj.put("countryCode", value);
            }
            value = hwid.getDisplayName();
            if (null != value) {
                obj.put("displayName", value);
            }
            value = hwid.getFamilyName();
            if (null != value) {
                obj.put("familyName", value);
            }
            value = hwid.getGivenName();
            if (null != value) {
                obj.put("givenName", value);
            }
            value = hwid.getOpenId();
            if (null != value) {
                obj.put("openId", value);
            }
            value = hwid.getServiceCountryCode();
            if (null != value) {
                obj.put("serviceCountryCode", value);
            }
            value = hwid.getUid();
            if (null != value) {
                obj.put("uid", value);
            }
            value = hwid.getUnionId();
            if (null != value) {
                obj.put("unionId", value);
            }
            // Gender is an int, so it is always written, with no null check.
            obj.put("gender", hwid.getGender());

            jsonStr = obj.toString();

        } catch (JSONException e) {
            jsonStr = "";
        }

        return jsonStr;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ReqCode) {
            // Parse the sign in result from the Intent.
            HMSResult rst = null;

            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                rst = HMSResult.createAccountResult(true);
                rst.setJsonInfo(account2Json(huaweiAccount));
                // Logs only whether an ID token is present, never the token itself.
                logd(TAG, "idToken received:" + (null != huaweiAccount.getIdToken()));
            } else {
                // The sign in failed.
                Log.e(TAG, "sign in failed : " + ((ApiException) authHuaweiIdTask.getException()).getStatusCode());

                rst = HMSResult.createAccountResult(false);
                // The message carries the same status code that is logged above.
                rst.setMessage("sign in failed : " + ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
            }

            sendToNative(rst);
            return true;
        }
        return false;
    }
}
