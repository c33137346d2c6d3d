// Stand-in for Huawei Account Kit (not the real SDK): what a sign-in asks for (ID token, authorization code, scopes).
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.List;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new HuaweiIdAuthParams(false, false, new ArrayList<Scope>());

    final boolean idToken;
    final boolean authorizationCode;
    final List<Scope> scopes;

    HuaweiIdAuthParams(boolean idToken, boolean authorizationCode, List<Scope> scopes) {
        this.idToken = idToken;
        this.authorizationCode = authorizationCode;
        this.scopes = scopes;
    }

    public boolean requestsIdToken() {
        return idToken;
    }

    public boolean requestsAuthorizationCode() {
        return authorizationCode;
    }

    public List<Scope> getScopeList() {
        return scopes;
    }
}
