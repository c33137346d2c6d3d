// Stand-in for Huawei Account Kit (not the real SDK): the signed-in Huawei ID of this device's local player.
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.List;
import java.util.Locale;

public class AuthHuaweiId {
    private final String openId;
    private final String displayName;
    private final String idToken;
    private final String authorizationCode;
    private final String accessToken;
    private final List<Scope> scopes;

    public AuthHuaweiId(String openId, String displayName, String idToken, String authorizationCode,
                        String accessToken, List<Scope> scopes) {
        this.openId = openId;
        this.displayName = displayName;
        this.idToken = idToken;
        this.authorizationCode = authorizationCode;
        this.accessToken = accessToken;
        this.scopes = scopes;
    }

    public String getOpenId() { return openId; }
    /**
     * Union ID and UID both repeat the per-app open ID here; in the SDK the union ID is shared
     * across one developer's apps.
     */
    public String getUnionId() { return openId; }
    public String getUid() { return openId; }
    public String getDisplayName() { return displayName; }
    public String getGivenName() { return displayName; }
    public String getFamilyName() { return null; }
    public String getIdToken() { return idToken; }
    public String getAuthorizationCode() { return authorizationCode; }
    public String getAccessToken() { return accessToken; }
    public String getEmail() { return null; }
    public String getAgeRange() { return null; }
    public String getAvatarUriString() { return null; }
    public String getCountryCode() { return Locale.getDefault().getCountry(); }
    public String getServiceCountryCode() { return Locale.getDefault().getCountry(); }
    public int getGender() { return -1; }
    public List<Scope> getAuthorizedScopes() { return scopes; }
}
