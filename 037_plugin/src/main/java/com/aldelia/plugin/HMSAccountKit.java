/*
 * Signs a user in with a HUAWEI ID and reports the outcome to native code as an HMSResult carrying
 * the account fields as JSON. login picks the request parameters from authMode. It then either
 * runs a silent sign-in whose listeners report directly, or launches the sign-in activity, whose
 * reply comes back through onActivityResult. Both paths share account2Json and sendToNative. The
 * service built by login is kept in hwidService so that logout can sign out later.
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
     * Request code passed to startActivityForResult and matched in onActivityResult to pick out
     * the sign-in activity's reply among other forwarded results.
     */
    private static final int ReqCode = 19500;

    /**
     * Replaced on each login call and read by logout, which does nothing while this is still null.
     */
    private HuaweiIdAuthService hwidService = null;

    public HMSAccountKit(Context ctx) {
        super(ctx);
    }

    /**
     * authMode selects the flow: 0 keeps the default parameters and runs a silent sign-in. 1 also
     * requests an ID token, and any other value requests an authorization code, both through the
     * interactive sign-in activity. For example, login(2) sets the authorization-code flag and
     * starts the activity with request code 19500.
     */
    public void login(final int authMode) {
        Activity act = getActivity();
        // The service and the sign-in intent both need an Activity, so without one the call only
        // logs and no result is ever sent to native.
        if (null == act) {
            loge(TAG,"Activity reference is null");;
            return;
        }
        HuaweiIdAuthParamsHelper helper = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
        if (0 == authMode) {
        } else if(1 == authMode) {
            helper.setIdToken();
        } else {
            helper.setAuthorizationCode();
        }
        HuaweiIdAuthParams authParams = helper.createParams();

        hwidService = HuaweiIdAuthManager.getService(act, authParams);
        if (0 == authMode) {
            hwidService.silentSignIn().addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
                @Override
                public void onSuccess(AuthHuaweiId authHuaweiId) {
                    HMSResult rst = HMSResult.createAccountResult(true);
                    rst.jsonInfo = account2Json(authHuaweiId);
                    sendToNative(rst);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    HMSResult rst = HMSResult.createAccountResult(false);
                    // API failures report only the numeric status code; other exceptions report
                    // their message.
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException)e;
                        rst.msg = "silent signIn failed status:" + apiException.getStatusCode();
                    }
                    else {
                        rst.msg = "silent signIn failed : " + e.getMessage();
                    }
                    sendToNative(rst);
                }
            });
        } else {
            act.startActivityForResult(hwidService.getSignInIntent(), ReqCode);
        }
    }

    public void logout() {
        if (null == hwidService) {
            return;
        }
        hwidService.signOut();
    }


    /**
     * Adds each string field only when it is non-null, so absent fields become missing keys rather
     * than JSON nulls; gender is always added. If a put throws JSONException, an empty string is
     * returned instead.
     */
    private String account2Json(AuthHuaweiId hwid) {
        String jsonStr = "";
        try {
            JSONObject obj = new JSONObject();
            String s = "";
            s = hwid.getIdToken();
            if (null != s) {
                obj.put("idToken", s);
            }
            s = hwid.getEmail();
            if (null != s) {
                obj.put("email", s);
            }
            s = hwid.getAgeRange();
            if (null != s) {
                obj.put("ageRange", s);
            }
            s = hwid.getAccessToken();
            if (null != s) {
                obj.put("accessToken", s);
            }
            s = hwid.getAuthorizationCode();
            if (null != s) {
                obj.put("authorizationCode", s);
            }
            s = hwid.getAvatarUriString();
            if (null != s) {
                obj.put("avatarUriString", s);
            }
            s = hwid.getCountryCode();
            if (null != s) {
                obj.put("countryCode", s);
            }
            s = hwid.getDisplayName();
            if (null != s) {
                obj.put("displayName", s);
            }
            s = hwid.getFamilyName();
            if (null != s) {
                obj.put("familyName", s);
            }
            s = hwid.getGivenName();
            if (null != s) {
                obj.put("givenName", s);
            }
            s = hwid.getOpenId();
            if (null != s) {
                obj.put("openId", s);
            }
            s = hwid.getServiceCountryCode();
            if (null != s) {
                obj.put("serviceCountryCode", s);
            }
            s = hwid.getUid();
            if (null != s) {
                obj.put("uid", s);
            }
            s = hwid.getUnionId();
            if (null != s) {
                obj.put("unionId", s);
            }
            obj.put("gender", hwid.getGender());
            jsonStr = obj.toString();
        } catch (JSONException e) {
            jsonStr = "";
        }
        return jsonStr;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only for this plugin's request code, telling the caller the result was
        // handled. The result code is never checked: success or failure is read from the task
        // parsed out of the intent.
        if (requestCode == ReqCode) {
            HMSResult rst = null;
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                rst = HMSResult.createAccountResult(true);
                rst.jsonInfo = account2Json(huaweiAccount);
                logd(TAG, "idToken received");
            } else {
                Log.e(TAG, "sign in failed : " + ((ApiException)authHuaweiIdTask.getException()).getStatusCode());
                rst = HMSResult.createAccountResult(false);
                rst.msg = "sign in failed : " + ((ApiException)authHuaweiIdTask.getException()).getStatusCode();
            }

            sendToNative(rst);
            return true;
        }
        return false;
    }

};
