// Stand-in for Huawei Account Kit (not the real SDK): an authorization scope, named by its URI.
package com.huawei.hms.support.api.entity.auth;

public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
