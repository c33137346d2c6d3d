// Stand-in for Apteligent's Crittercism SDK (not the real SDK): holds the settings handed to Crittercism.initialize.
package com.crittercism.app;

import java.util.List;

public class CrittercismConfig {
    boolean serviceMonitoringEnabled = true;
    List<String> urlBlacklistPatterns;
    String customVersionName;
    boolean versionCodeIncluded;
    boolean logcatReportingEnabled;
    boolean delaySendingAppLoad;

    public void setServiceMonitoringEnabled(boolean enabled) {
        serviceMonitoringEnabled = enabled;
    }

    public void setURLBlacklistPatterns(List<String> patterns) {
        urlBlacklistPatterns = patterns;
    }

    public void setCustomVersionName(String name) {
        customVersionName = name;
    }

    public void setVersionCodeToBeIncludedInVersionString(boolean included) {
        versionCodeIncluded = included;
    }

    public void setLogcatReportingEnabled(boolean enabled) {
        logcatReportingEnabled = enabled;
    }

    public void setDelaySendingAppLoad(boolean delay) {
        delaySendingAppLoad = delay;
    }

    @Override
    public String toString() {
        return "monitoring=" + serviceMonitoringEnabled + " blacklist=" + urlBlacklistPatterns
                + " version=" + customVersionName + " versionCode=" + versionCodeIncluded
                + " logcat=" + logcatReportingEnabled + " delayAppLoad=" + delaySendingAppLoad;
    }
}
