/*
 * Adapts the AdMob wrapper to the ad-unit contract. configure loads the config into the wrapper,
 * installs a listener that reports results back to this unit, pre-caches the zones flagged true
 * and applies the test devices. play, cache and the lifecycle calls pass straight through to the
 * wrapper.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class AdMobUnit extends AbstractAdUnit {

	public final static String TAG = "AdMobUnit";

	private PluginAdMob mAdmob = null;

	public AdMobUnit(Context ctx) {
		super(ctx);
		mAdmob = new PluginAdMob(ctx);
	}
	
	protected static void LogD(String msg) {
		Log.d(TAG, msg);
	}

	@Override
	public void configure(JSON json) {
		super.configure(json);
		if (mAdmob.nativeInit(json)) {
			// This runs after nativeInit, which installs its own default listener, so this
			// listener replaces that one.
			mAdmob.setListener(new PluginAdMobUnitListener(this));
			try {
				cacheController(json.get("cache"));
				mAdmob.setTestDevices(json.get("testdevice").getStringValue());
			} catch (Exception e) {
				LogD(e.toString());
			}
		}
	}

	public void play(String zone, JSON options) {
		mAdmob.show(zone);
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

	public void cache(String zone) {
		mAdmob.cache(zone);
	}

	/**
	 * For {"a": true, "b": false} only a is cached. A missing or malformed "cache" entry throws
	 * into configure's catch, which also skips the test-device step.
	 */
	private void cacheController(JSON cacheController) {
		Map<String, JSON> adZoneCache = cacheController.getObjectElements();
		for (Map.Entry<String, JSON> zoneEntry : adZoneCache.entrySet()) {
			String zoneName = zoneEntry.getKey();
			boolean bCache = (boolean) (zoneEntry.getValue().getBooleanValue());
			if (bCache) {
				cache(zoneName);
			}
		}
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

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
};
