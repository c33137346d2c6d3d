/*
 * Wraps the Crittercism monitoring SDK as a plugin that is driven through plain method calls and
 * owns no state besides the Android context. nativeInit reads a JSON config, copies each optional
 * setting it finds into a CrittercismConfig, and then starts the SDK with the app ID. The
 * remaining methods each forward one call to the static Crittercism API, changing only argument
 * types or order. The lifecycle hooks do nothing, so nativeInit is what has to run before the SDK
 * calls can report anything.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginApteligent implements PluginListener
{
    /**
     * The k-prefixed strings below are the config keys that nativeInit reads.
     */
    private static final String PLUGIN_LOG_TAG = "PluginApteligent";
    private static final String kAppId = "id";
    private static final String kEnableServiceMonitoring = "enable_service_monitoring";
    private static final String kDelaySendingAppLoad = "delay_sending_appload";
    private static final String kUrlFilters = "url_filters";
    private static final String kVersionString = "version";
    private static final String kVersionStringIncludeVersionCode = "version_string_include_version_code";
    private static final String kLogcatReportingEnabled = "logcat_reporting_enabled";

    /**
     * Integer codes that callers pass to setLoggingLevel; each one maps to a
     * Crittercism.LoggingLevel value.
     */
    private static final int kCRLoggingLevelSilent = 0;
    private static final int kCRLoggingLevelError = 1;
    private static final int kCRLoggingLevelWarning = 2;
    private static final int kCRLoggingLevelInfo = 3;

    /**
     * Kept only so that nativeInit can hand it to Crittercism.initialize.
     */
    private Context mContext;

    public PluginApteligent(Context ctx) {
        mContext = ctx;
    }

    /**
     * Returns false without starting the SDK when the config is null or the app ID is empty, and
     * true once initialize has been called. Each optional key is applied only when config.get does
     * not return the JSON.EmptyJSON instance (a reference comparison), so absent keys keep the SDK
     * defaults.
     */
    public boolean nativeInit(JSON config) {
        if (null == config) {
            Log.d(PLUGIN_LOG_TAG, "config json is null");
            return false;
        }

        String appID = config.get(kAppId).getStringValue();
        // An app ID of "" fails this check, because its length is 0.
        if (appID.length() <= 0) {
            Log.d(PLUGIN_LOG_TAG, "App ID is null.");
            return false;
        }

        CrittercismConfig crConfig = new CrittercismConfig();

        if (config.get(kEnableServiceMonitoring) != JSON.EmptyJSON)
        {
            crConfig.setServiceMonitoringEnabled(config.get(kEnableServiceMonitoring).getBooleanValue());
        }

        if (config.get(kUrlFilters) != JSON.EmptyJSON)
        {
            // Every array element is read as a string, and the whole list replaces the URL
            // blacklist patterns in one setter call.
            JSON[] filters = config.get(kUrlFilters).getArrayElements();
            List<String> urlBlacklistPatterns = new LinkedList<String>();
            for (int i = 0; i < filters.length; ++i)
            {
                urlBlacklistPatterns.add(filters[i].getStringValue());
            }
            crConfig.setURLBlacklistPatterns(urlBlacklistPatterns);
        }

        if (config.get(kVersionString) != JSON.EmptyJSON)
        {
            crConfig.setCustomVersionName(config.get(kVersionString).getStringValue());
        }

        if (config.get(kVersionStringIncludeVersionCode) != JSON.EmptyJSON)
        {
            crConfig.setVersionCodeToBeIncludedInVersionString(config.get(kVersionStringIncludeVersionCode).getBooleanValue());
        }

        if (config.get(kLogcatReportingEnabled) != JSON.EmptyJSON)
        {
            crConfig.setLogcatReportingEnabled(config.get(kLogcatReportingEnabled).getBooleanValue());
        }

        if (config.get(kDelaySendingAppLoad) != JSON.EmptyJSON)
        {
            crConfig.setDelaySendingAppLoad(config.get(kDelaySendingAppLoad).getBooleanValue());
        }

        Crittercism.initialize(mContext, appID, crConfig);

        return true;
    }

    public void leaveBreadcrumb(String breadcrumb)
    {
        Crittercism.leaveBreadcrumb(breadcrumb);
    }

    /**
     * The string is parsed into a URL first. If it is malformed, the stack trace is printed and
     * nothing is logged. The trailing null is passed to the SDK as its final argument.
     */
    public void logNetworkRequest(String method, String urlString,
    long latency,
    long bytesRead,
    long bytesSent,
    int responseCode)
    {
        try
        {
            Crittercism.logNetworkRequest(method, new URL(urlString),
                    latency, bytesRead, bytesSent, responseCode, null);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    public void setOptOutStatus(boolean status)
    {
        Crittercism.setOptOutStatus(status);
    }

    public boolean getOptOutStatus()
    {
        return Crittercism.getOptOutStatus();
    }

    public void setUsername(String username)
    {
        Crittercism.setUsername(username);
    }

    /**
     * Each call builds a fresh JSONObject holding only this one pair and passes it to setMetadata.
     * Note that the value comes before the key in the parameter list.
     */
    public void setValueforKey(String value, String key)
    {
        JSONObject metadata = new JSONObject();
        try
        {
            metadata.put(key, value);
            Crittercism.setMetadata(metadata);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public boolean didCrashOnLastLoad()
    {
        return Crittercism.didCrashOnLastLoad();
    }

    public void beginUserflow(String name)
    {
        Crittercism.beginTransaction(name);
    }

    public void cancelUserflow(String name)
    {
        Crittercism.cancelTransaction(name);
    }

    public void endUserflow(String name)
    {
        Crittercism.endTransaction(name);
    }

    public void failUserflow(String name)
    {
        Crittercism.failTransaction(name);
    }

    /**
     * Forwards to getTransactionValue, so "userflow" here is the SDK's transaction.
     */
    public int valueForUserflow(String name)
    {
        return Crittercism.getTransactionValue(name);
    }

    /**
     * The parameters arrive as (value, name), and the SDK call takes them in the reverse order,
     * (name, value).
     */
    public void setValueforUserflow(int value, String name)
    {
        Crittercism.setTransactionValue(name, value);
    }

    public void sendAppLoadData()
    {
        Crittercism.sendAppLoadData();
    }

    /**
     * Codes 0 to 3 select Silent, Error, Warning and Info. Any other code falls back to Silent, so
     * for example 7 or -1 also silences logging.
     */
    public void setLoggingLevel(int loggingLevel)
    {
        if (loggingLevel == kCRLoggingLevelSilent)
        {
            Crittercism.setLoggingLevel(Crittercism.LoggingLevel.Silent);
        }
        else if (loggingLevel == kCRLoggingLevelError)
        {
            Crittercism.setLoggingLevel(Crittercism.LoggingLevel.Error);
        }
        else if (loggingLevel == kCRLoggingLevelWarning)
        {
            Crittercism.setLoggingLevel(Crittercism.LoggingLevel.Warning);
        }
        else if (loggingLevel == kCRLoggingLevelInfo)
        {
            Crittercism.setLoggingLevel(Crittercism.LoggingLevel.Info);
        }
        else
        {
            Crittercism.setLoggingLevel(Crittercism.LoggingLevel.Silent);
        }
    }

    public void updateLocation(double latitude, double longitude)
    {
        // The provider name is the empty string, and only latitude and longitude are set before
        // the location is passed on.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Crittercism.updateLocation(location);
    }

    /**
     * The lifecycle callbacks from here on have empty bodies, since the SDK receives no lifecycle
     * events from this class.
     */
    public void onStart()
    {
    }

    public void onStop()
    {
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onDestroy()
    {
    }

    /**
     * Returns false for every call.
     */
    public boolean onBackPressed()
    {
        return false;
    }

    /**
     * Returns false for every request code, result code and intent.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }
}
