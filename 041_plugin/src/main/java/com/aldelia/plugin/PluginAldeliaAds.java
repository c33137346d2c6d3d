/*
 * Loads ad unit classes named in a JSON config by reflection, groups them into placements, and
 * routes play, cache and hide requests to them. initialize must run first: it creates units before
 * placements, because each Placement resolves unit ids from _ad_units_map when it is built.
 * Requests look up their unit or placement on the caller's thread and post the real call to the
 * main thread; isAvailable is the exception and answers synchronously. Results that units report
 * through the observer callbacks are logged, traced in the background and emitted to native code
 * on the GL thread. Activity lifecycle calls are passed on to every registered unit.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;

import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.AdActionType;
import com.aldelia.reflect.AdUnit;
import com.aldelia.reflect.AdUnitEvent;
import com.aldelia.reflect.AdUnitEventReward;
import com.aldelia.reflect.AdUnitObserver;
import com.aldelia.reflect.JNICallable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginAldeliaAds implements AdUnitObserver, PluginListener {

    public static final String TAG = "AldeliaAds";
    /**
     * Points to the most recently constructed plugin.
     */
    public static PluginAldeliaAds _instance;

    /**
     * Static, so it is shared by all instances; the constructor resets it, which lets a new
     * instance initialize again.
     */
    private static boolean _initialized = false;

    private Context _context;
    private ArrayList<AdUnit> _ad_units;
    private HashMap<String, AdUnit> _ad_units_map;
    private HashMap<String, Placement> _placements;
    private AdUnit _defaultAdUnit;

    /**
     * Only allocates empty collections and stores the context; no unit exists until initialize
     * runs.
     */
    public PluginAldeliaAds(Context ctx) {


        _initialized = false;
        _ad_units_map = new HashMap<String, AdUnit>();
        _placements = new HashMap<String, Placement>();

        _ad_units = new ArrayList<AdUnit>();

        _context = ctx;
        _defaultAdUnit = null;
        _instance = this;
    }

    // ---------------------------------------------------------------------------------------------

    public void initialize(JSON json) {

        if (_initialized) {
            AldeliaLog.d(TAG, "Already initialized");
            return;
        }
        // The flag is set before the null check, so a call with a null config still counts and
        // later calls are ignored.
        _initialized = true;

        if (null == json) {
            AldeliaLog.e(TAG, "Plugin config is null");
            return;
        }

        // Units must exist before placements are built, or placements drop them as unknown.
        createAdUnits(json);
        createPlacements(json);

        dumpAdUnitsInfo();
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * List placements.
     * @return list of placement names
     */
    public List<String> getPlacements () {
        ArrayList<String> l = new ArrayList<String>();

        for (Placement p : _placements.values()) {
            l.add(p.getId());
        }
        return l;
    }

    protected void createPlacements (JSON config) {
        try {
            // A placement with the same id replaces an earlier one. Any exception, such as a
            // missing section, is logged as absent placements, and placements added before it stay
            // registered.
            JSON [] placements = config.get(TAG).get("placements").getArrayElements();
            for (JSON placement : placements)
            {
                Placement p = new Placement(_ad_units_map, placement);
                _placements.put(p.getId(), p);
            }
        } catch (Exception x) {
            AldeliaLog.e(TAG, "No placements config.");
        }
    }

    protected void createAdUnits (JSON json) {

        if (null == json) {
            AldeliaLog.e(TAG, "PluginAldeliaAds got no configuration data.");
            return;
        }

        try {
            // Expects the first element of the units entry to be itself an array of class-name
            // strings. An exception anywhere ends the loop, and units already created stay.
            JSON[] adUnitConfigs = json.get(TAG, "units").getArrayElements()[0].getArrayElements();
            for (JSON adUnitConfig : adUnitConfigs) {
                String className = adUnitConfig.getStringValue();
                if (isEnabled(className, json))
                    createAdUnit(className, json.get(className));
                else
                    AldeliaLog.e(TAG, "AdUnit %s is disabled. Not loading.", className);
            }
        } catch (Exception x) {
            AldeliaLog.e(TAG, "No AdUnits config.");
        }
    }

    protected boolean isEnabled (String cl, JSON json) {
        try {
            // A unit is enabled by default. Only an explicit "enabled" value inside its own config
            // block turns it off, and so does any error while reading that value.
            boolean ret = true;
            JSON adunit = json.get(cl);
            if (adunit != JSON.EmptyJSON) {
                JSON enabled = adunit.get("enabled");
                if (enabled != JSON.EmptyJSON)
                    ret = enabled.getBooleanValue();
            }
            return ret;
        } catch (Exception x) {
            AldeliaLog.e(TAG, "Checking %s AdUnit status got error: %s. Assuming not enabled.", cl, x.getMessage());
            return false;
        }
    }

    protected void createAdUnit(String adUnitClassName, JSON adUnitConfiguration) {

        if (null == adUnitClassName) {
            AldeliaLog.e(TAG, "Found config for AdUnit w/o class definition.");
            return;
        }

        // A missing block is only logged; addProvider still runs with a null configuration.
        if (null == adUnitConfiguration) {
            AldeliaLog.e(TAG, "AdUnit with class '" + adUnitClassName + "' has no configuration block.");
        }

        try {
            addProvider(adUnitClassName, adUnitConfiguration);
        } catch (Exception x) {
            x.printStackTrace();
            AldeliaLog.e(TAG, "Error creating delegated AdUnit: '" + adUnitClassName + "'. Reason: '" + x.toString() + "'");
        }
    }


    protected AdUnit getClassByName(String provider_class_name) {
        try {
            // The class needs a constructor taking a single Context. A missing class, a missing or
            // inaccessible constructor, an exception inside the constructor, or a class that is
            // not an AdUnit all end in null.
            Class<?> provider_class = Class.forName(provider_class_name);
            Constructor<?> c = provider_class.getDeclaredConstructor(Context.class);
            AdUnit ad_unit = (AdUnit) c.newInstance(_context);
            return ad_unit;
        } catch (Exception x) {
            // Class is missing or can't be instantiated; caller handles null
        }
        return null;
    }

    protected void addProvider (String simple_class_name, JSON configuration) throws Exception {

        AldeliaLog.i(TAG, "Initialization request for AdUnit: '%s'", simple_class_name);

        // For name X, "com.aldelia.plugin.XUnit" is tried first, then "com.aldelia.plugin.PluginX".
        final String provider_class_name_unit = "com.aldelia.plugin." + simple_class_name + "Unit";
        final String provider_class_name = "com.aldelia.plugin.Plugin"+simple_class_name;

        AdUnit ad_unit = getClassByName(provider_class_name_unit);
        if ( null == ad_unit ) {
            ad_unit = getClassByName(provider_class_name);
        }

        if ( null == ad_unit ) {
            AldeliaLog.e(TAG, "AdUnit " + provider_class_name_unit + " or " + provider_class_name + " does not exist or can't be created.");
            return;
        }

        final AdUnit adUnit = ad_unit;
        // The map is keyed by the unit's own getId, not the config name. A duplicate id replaces
        // the map entry while the list keeps both, so lifecycle calls still reach both.
        _ad_units_map.put(adUnit.getId(), adUnit);
        _ad_units.add(adUnit);

        // The first unit created successfully becomes the target of the playAd overloads that take
        // no unit id.
        if (null == _defaultAdUnit) {
            _defaultAdUnit = adUnit;
        }

        // The observer is attached before configure, so results the unit reports while configuring
        // already reach this plugin.
        adUnit.observe(this);
        adUnit.configure(configuration);
    }

    protected void dumpAdUnitsInfo() {
        // Lists map entries on the main thread, so a unit replaced by a duplicate id does not
        // appear.
        AldeLia.runOnMainThread(new Runnable() {
            public void run() {

                if (_ad_units_map.size() > 0) {
                    AldeliaLog.i(TAG, "Registered AdUnits");
                    for (Map.Entry<String, AdUnit> adUnit : _ad_units_map.entrySet()) {
                        AldeliaLog.i(TAG, "   " + adUnit.getKey() + "  = " + adUnit.getValue().identify());
                    }
                } else {
                    AldeliaLog.e(TAG, "No Ad units registered.");
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------

    @SuppressWarnings("unused")
    @JNICallable
    public void playAd(String adUnitId, final String zone_location_place, final Map<String,String> params) {

        // The lookup runs on the caller's thread; only the play call is posted to the main thread,
        // with params wrapped in a new JSON.
        final AdUnit adUnit = _ad_units_map.get(adUnitId);
        if (null == adUnit) {
            AldeliaLog.e(TAG, "Request ad from unkown AdUnit: '" + adUnitId + "'");
            return;
        }

        AldeLia.runOnMainThread(new Runnable() {
            public void run() {
                adUnit.play(zone_location_place, new JSON(params));
            }
        });
    }

    @JNICallable
    public void playAd(final String zone_location_place, final Map<String,String> params) {

        // Does nothing when no unit was created, e.g. before initialize or when every unit failed
        // to load.
        if (_defaultAdUnit == null) {
            AldeliaLog.i(TAG, "PlayAd. There are no AdUnits registered.");
            return;
        }

        AldeLia.runOnMainThread(new Runnable() {
            public void run() {
                _defaultAdUnit.play(zone_location_place, new JSON(params));
            }
        });
    }

    @JNICallable
    public void playAd() {

        if (_defaultAdUnit == null) {
            AldeliaLog.i(TAG, "PlayAd(default). There are no AdUnits registered.");
            return;
        }

        AldeLia.runOnMainThread(new Runnable() {
            public void run() {
                _defaultAdUnit.play();
            }
        });
    }

    /**
     * Play next ad from the placement
     * @param name
     */
    public void placement (final String name) {
        // An unknown placement name is ignored without a log; the placement's strategy runs on the
        // main thread.
        final Placement p = _placements.get(name);
        if (null != p) {
            AldeLia.runOnMainThread(new Runnable() {
                public void run() {
                    p.playNextPlacementAdUnit();
                }
            });
        }
    }

    @Override
    public void cache(String ad_unit_id, final String ad_name) {
        // Any exception during lookup or posting is dropped without a log.
        try {
            final AdUnit adUnit = _ad_units_map.get(ad_unit_id);
            if (null == adUnit) {
                AldeliaLog.e(TAG, "Request cache control from unkown AdUnit: '" + ad_unit_id + "'");
                return;
            }

            AldeLia.runOnMainThread(new Runnable() {
                public void run() {
                    adUnit.cache(ad_name);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Check if there is ready ads in the placement (availability)
     * @param name
     */
    public boolean isAvailable (String name) {
        // Answers on the caller's thread, unlike the other requests; an unknown name gives false.
        Placement p = _placements.get(name);
        if (null != p) {
            return p.isAvailable();
        }
        return false;
    }

    /**
     * Hiding ads from all units from the placement
     * @param name
     */
    public void hide (String name) {
        // Hides every unit of the placement, not only the one that played last.
        final Placement p = _placements.get(name);
        if (null != p) {
            AldeLia.runOnMainThread(new Runnable() {
                public void run() {
                    p.hide();
                }
            });
        }
    }

    /**
     * Hiding ads from specific ad unit ad zone/location
     * @param adUnitId
     * @param zone_location_place
     */
    @Override
    public void hideAd(String adUnitId, final String zone_location_place) {

        final AdUnit adUnit = _ad_units_map.get(adUnitId);
        if (null == adUnit) {
            AldeliaLog.e(TAG, "hide ad from unkown AdUnit: '" + adUnitId + "'");
            return;
        }

        AldeLia.runOnMainThread(new Runnable() {
            public void run() {
                adUnit.hide(zone_location_place);
            }
        });
    }


    // ---------------------------------------------------------------------------------------------

    @Override
    public void onPlayAdResult(final String adUnitIdentifier, final String zone_id, final AdActionType action, final Object extras) {
        // The log records only whether extras exist, not their content.
        AldeliaLog.d(TAG, "PluginAldeliaAds onAdAction: "
            + "unit:'" + adUnitIdentifier + "' "
            + "zone:'" + zone_id + "' "
            + "action:'" + action.toString() + "' "
            + "extras:'" + (extras != null) + "'");

        // The trace string is built and written on a background thread, off both the main and GL
        // threads.
        AldeLia.executeInBackground(new Runnable() {
            public void run() {
                AldeliaLog.trace(TAG, "AdUnitPlayAdResult",
                        " {  \"action\":\"AdResult\", "
                                + "\"zone\"  :\"" + zone_id + "\", "
                                + "\"unit\"  :\"" + adUnitIdentifier + "\", "
                                + "\"action\":\"" + action.toString() + "\" }");

            }
        });

        // The action is sent as its enum ordinal, so native code depends on the declaration order
        // of AdActionType; the event goes out under the TAG name.
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                NativeBridge.emit(TAG, new AdUnitEvent(adUnitIdentifier, zone_id, action.ordinal(), extras));
            }
        });

    }

    /**
     * Emitting reward event (when reward video is shown)
     *
     * @param adUnitIdentifier
     * @param reward_amount
     * @param reward_result true = player succeed to view an ad true withot skipping the reward video
     *                      false = player has skipped the reward video
     */
    @Override
    public void onRewardResult(final String adUnitIdentifier, final String zoneID, final float reward_amount, final boolean reward_result) {
        AldeliaLog.d(TAG, "PluginAldeliaAds onRewardAction: "
            + "unit:'" + adUnitIdentifier + "' "
            + "amount:'" + reward_amount + "' "
            + "succeed:'" + reward_result + "' "
            + "zoneID:'" + zoneID + "'");

        AldeLia.executeInBackground(new Runnable() {
            public void run() {
                AldeliaLog.trace(TAG, "AdUnitPlayRewardResult",
                        " {  \"action\" :\"RewardResult\", "
                                + "\"unit\"   :\"" + adUnitIdentifier + "\", "
                                + "\"amount\" :" + reward_amount + ", "
                                + "\"succeed\":\"" + reward_result + "\", "
                                + "\"zoneID\" :\"" + zoneID + "\" } ");

            }
        });

        // Rewards use a separate event name from play results, so native listeners subscribe to
        // each one separately.
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                NativeBridge.emit("AldeliaAds_Reward", new AdUnitEventReward(adUnitIdentifier, zoneID, reward_amount, reward_result));
            }
        });

    }

    // ---------------------------------------------------------------------------------------------

    public void onStart() {
        // Lifecycle calls reach units in registration order, including units that no placement
        // uses.
        for (AdUnit adUnit : _ad_units)
            adUnit.onStart();
    }

    public void onStop() {
        for (AdUnit adUnit : _ad_units)
            adUnit.onStop();
    }

    public void onResume() {
        for (AdUnit adUnit : _ad_units)
            adUnit.onResume();
    }

    public void onPause() {
        for (AdUnit adUnit : _ad_units)
            adUnit.onPause();
    }

    public void onDestroy() {
        for (AdUnit adUnit : _ad_units)
            adUnit.onDestroy();
    }

    public boolean onBackPressed() {
        boolean adOnBackPressed = false;
        // |= rather than || keeps calling every unit after one handles the press; the result is
        // true if any unit did.
        for (AdUnit adUnit : _ad_units)
            adOnBackPressed |= adUnit.onBackPressed();
        return adOnBackPressed;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean adUnitOnActivityResult = false;
        // Same pattern as onBackPressed: every unit sees the result, and the return is true if any
        // unit handled it.
        for (AdUnit adUnit : _ad_units)
            adUnitOnActivityResult |= adUnit.onActivityResult(requestCode, resultCode, data);
        return adUnitOnActivityResult;
    }
}
