// Stand-in for the Facebook SDK (not the real SDK): the signed-in account's token and permissions.
package com.facebook;

import java.util.Set;

public class AccessToken {
    private static AccessToken current;
    private final Set<String> permissions;

    public AccessToken(Set<String> permissions) {
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Kept only in memory here, unlike Facebook, which also caches it on the device.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
