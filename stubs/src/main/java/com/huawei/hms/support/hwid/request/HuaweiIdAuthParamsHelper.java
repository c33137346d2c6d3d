// Stand-in for Huawei Account Kit (not the real SDK): builds HuaweiIdAuthParams from a base.
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.List;

public class HuaweiIdAuthParamsHelper {
    private boolean idToken;
    private boolean authorizationCode;
    private final List<Scope> scopes;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams base) {
        idToken = base.idToken;
        authorizationCode = base.authorizationCode;
        scopes = new ArrayList<>(base.scopes);
    }

    public HuaweiIdAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public HuaweiIdAuthParamsHelper setAuthorizationCode() {
        authorizationCode = true;
        return this;
    }

    public HuaweiIdAuthParamsHelper setScopeList(List<Scope> list) {
        scopes.addAll(list);
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(idToken, authorizationCode, scopes);
    }
}
