/*
 * Wraps a PluginAdMob instance as an ad unit and forwards play, availability, hide, cache and
 * lifecycle calls to it by zone name. configure initialises the wrapper from the config first.
 * Only when that initialisation succeeds does it install a listener, preload the spots flagged
 * under "cache" and set test devices from "testdevice".
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class AdMobUnit extends AbstractAdUnit {

    private PluginAdMob mAdmob = null;

    public AdMobUnit(Context ctx) {
        super(ctx);

        mAdmob = new PluginAdMob(ctx);
    }

    @Override
    public void configure(JSON config) {
        super.configure(config);

        // When nativeInit returns false, no listener, preloading or test devices are set up.
        boolean ret = mAdmob.nativeInit(config);

        if (ret) {
            mAdmob.setListener(new PluginAdMobUnitListener(this));

            // The cache and test-device steps share one try, so an exception while caching also
            // skips setting test devices; either failure is only logged.
            try {
                //cache the ad units that are configured for preloading
                JSON cacheOption = config.get("cache");
                cacheControl(cacheOption);

                JSON testdevices = config.get("testdevice");
                String devices = testdevices.getStringValue();
                mAdmob.setTestDevices(devices);
            } catch (Exception ex) {
                AldeliaLog.e("AdMob", ex.toString());
            }

        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * args is not used; the result is whatever showImpl reports for the zone.
     */
    public boolean play(String zone, JSON args) {
        return mAdmob.showImpl(zone);
    }

    public boolean available(String zone) {
        return mAdmob.isAvailable(zone);
    }

    public void play() {
        mAdmob.showDefault();
    }

    public String identify() {
        return "1.0.0";
    }

    public String getId() {
        return "AdMob";
    }

    public void cache(String spot) {
        mAdmob.cache(spot);
    }

    /**
     * Each key is a spot name and each value a boolean; for example {"banner": true, "inter":
     * false} caches only "banner".
     */
    public void cacheControl(JSON args)
    {
      for(Map.Entry<String, JSON> option: args.getObjectElements().entrySet())
      {
        JSON o = option.getValue();
        String adspot = option.getKey();
        boolean autoCache = o.getBooleanValue();
          if (autoCache)
            cache(adspot);
      }
    }

    public void hide(String zone) {
        mAdmob.hide(zone);
    }

    public void onResume() {
        mAdmob.onResume();
    }

    public void onPause() {
        mAdmob.onPause();
    }

    public void onDestroy() {
        mAdmob.onDestroy();
    }

}
