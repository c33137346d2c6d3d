/*
 * Signs the player in to a Huawei ID account for game use and reports the outcome to native code
 * as an account HMSResult, with the account fields as JSON. configure should run before login,
 * because its archive flag decides whether login asks for the drive-data scope. login either signs
 * in silently and reports from task listeners, or opens the sign-in screen, whose outcome is
 * reported when onActivityResult sees request code ReqCode. Both paths store the account in mHWId
 * and keep hwidService so logout can sign out.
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
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.GameScopes;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HMSAccountKit extends HMSBase {

    private static final String TAG            = "HMSAccountKit";
    /**
     * Request code for the sign-in screen. onActivityResult acts only on this code and returns
     * false for any other, leaving those results to other handlers.
     */
    private static final int    ReqCode        = 19500;
    /**
     * Set from the "archive" config key. When true, login asks for the DRIVE_APP_DATA game scope;
     * it stays false if configure never ran or got a null config.
     */
    private              boolean mArchiveEnable;

    public         HMSAccountKit(Context ctx) {
        super(ctx);
        // The JOS apps client is set up once per instance, at construction, with whatever mHWId
        // holds at that moment.
        JosAppsClient appsClient = JosApps.getJosAppsClient(getActivity(), mHWId);
        appsClient.init();
    }

    @Override
    public void configure(JSON config) {
        if (null == config) {
            logd(TAG, "config is null");
            return;
        }
        mArchiveEnable = config.get("archive").getBooleanValue();
    }

    public void login(int loginType) {
        Activity act = getActivity();
        if (null == act) {
            loge(TAG, "Activity reference is null");
            return;
        }

        // Starts from the default game auth parameters, so loginType 0 adds no token request and
        // depends on silent sign-in alone.
        HuaweiIdAuthParamsHelper helper = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME);
        // 0: silent sign-in, 1: id token, any other value: authorization code
        if (0 != loginType) {
            if (1 == loginType) {
                helper.setIdToken();
            } else {
                helper.setAuthorizationCode();
            }
        }
        if (mArchiveEnable) {
            List<Scope> scopes = new ArrayList<>();
            scopes.add(GameScopes.DRIVE_APP_DATA);
            helper.setScopeList(scopes);
        }
        HuaweiIdAuthParams authParams = helper.createParams();
        // The service is kept in a field so logout can reach it. Each login replaces it with one
        // built from the current parameters.
        hwidService = HuaweiIdAuthManager.getService(act, authParams);
        if (0 == loginType) {
            // Silent sign-in reports later from the listeners below, so login returns before any
            // result reaches native code.
            Task<AuthHuaweiId> authTask = hwidService.silentSignIn();
            authTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
                @Override
                public void onSuccess(AuthHuaweiId authHuaweiId) {
                    mHWId = authHuaweiId;
                    HMSResult rst = HMSResult.createAccountResult(true);
                    rst.jsonInfo = account2Json(authHuaweiId);
                    sendToNative(rst);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    HMSResult rst = HMSResult.createAccountResult(false);
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        // An ApiException reports only its numeric status code; any other
                        // exception reports its message.
                        rst.msg = "silent signIn failed status:" + apiException.getStatusCode();
                    } else {
                        rst.msg = "silent signIn failed : " + e.getMessage();
                    }
                    sendToNative(rst);
                }
            });
        } else {
            // The sign-in screen's outcome comes back with ReqCode to onActivityResult, which
            // builds and sends the result.
            act.startActivityForResult(hwidService.getSignInIntent(),ReqCode);
        }
    }

    public void logout() {
        // Before the first login there is no service, so logout does nothing.
        if(null == hwidService) {
            return;
        }
        hwidService.signOut();
    }

    private HuaweiIdAuthService hwidService = null;

    /**
     * Builds a flat JSON object from the account, adding each string field only when it is
     * non-null, so absent fields are left out rather than written as null. Gender is always
     * written. A JSONException gives an empty string instead of partial JSON.
     */
    private String account2Json(AuthHuaweiId hwid) {
        String jsonStr = "";
        try {
            JSONObject obj = new JSONObject();
            String s = hwid.getIdToken();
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
        if (requestCode == ReqCode) {
            HMSResult rst = null;
            // Parses the sign-in result from the returned Intent. On success the account is stored
            // in mHWId, the same as after a silent sign-in.
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                mHWId = huaweiAccount;
                rst = HMSResult.createAccountResult(true);
                rst.jsonInfo = account2Json(huaweiAccount);
                logd(TAG, "sign in success");
            } else {
                Log.e(TAG, "sign in failed : " + ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
                rst = HMSResult.createAccountResult(false);
                rst.msg = "sign in failed : " + ((ApiException) authHuaweiIdTask.getException()).getStatusCode();
            }
            sendToNative(rst);
            // Returning true marks this request code as handled here.
            return true;
        }
        return false;
    }

}
