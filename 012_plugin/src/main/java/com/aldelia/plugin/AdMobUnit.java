/*
 * Adapts a PluginAdMob instance to the AbstractAdUnit interface. The constructor creates the
 * wrapper. configure passes the config to it and, when nativeInit succeeds, attaches a
 * PluginAdMobUnitListener and applies test devices. Playing, availability, caching, hiding and
 * lifecycle calls forward straight to the wrapper.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;

public class AdMobUnit extends AbstractAdUnit {
    private PluginAdMob mAdmob = null;

    public AdMobUnit(Context context)
    {
        super(context);

        mAdmob = new PluginAdMob(context);
    }

    public void configure(JSON config) {
        super.configure(config);

        // The listener and test devices are set only when nativeInit returns true; otherwise this
        // unit's listener is never attached.
        if (mAdmob.nativeInit(config)) {
            mAdmob.setListener(new PluginAdMobUnitListener(this));

            // A missing or unreadable "testdevice" entry throws here; the exception is logged and
            // swallowed, so configure still completes.
            try {
                mAdmob.setTestDevices(config.get("testdevice").getStringValue());
            } catch (Exception e) {
                AldeliaLog.e("AdMob", e.toString());
            }
        }
    }

    /**
     * extra is ignored; only the event name reaches showImpl.
     */
    public boolean play(String event, JSON extra) {
        return this.mAdmob.showImpl(event);
    }

    public boolean available(String event) {
        return this.mAdmob.isAvailable(event);
    }

    public void play() {
        this.mAdmob.showDefault();
    }

    public String identify() {
        return "1.0.0";
    }

    public String getId() {
        return "AdMob";
    }

    public void cache(String event) {
        this.mAdmob.cache(event);
    }

    public void hide(String event) {
        this.mAdmob.hide(event);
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

    /**
     * Always returns false, consuming no activity result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
