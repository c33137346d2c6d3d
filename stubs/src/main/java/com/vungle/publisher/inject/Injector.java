// Stand-in for the Vungle SDK (not the real SDK): keeps the wrapper framework and version it is told.
package com.vungle.publisher.inject;

import com.vungle.publisher.env.WrapperFramework;

public class Injector {
    private static final Injector instance = new Injector();
    private WrapperFramework wrapperFramework;
    private String wrapperFrameworkVersion;

    public static Injector getInstance() {
        return instance;
    }

    public void setWrapperFramework(WrapperFramework framework) {
        wrapperFramework = framework;
    }

    public void setWrapperFrameworkVersion(String version) {
        wrapperFrameworkVersion = version;
    }
}
