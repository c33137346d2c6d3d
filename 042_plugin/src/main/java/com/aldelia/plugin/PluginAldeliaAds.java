/*
 * Creates ad providers and placements from configuration, then routes play, cache and lifecycle
 * calls to them. initialize builds AdUnits by reflection into a map keyed by unit id and an
 * ordered list, then builds placements against that map. Play, placement and cache requests are
 * posted to the main thread through AldeLia.runOnMainThread. As the observer of every unit it
 * creates, it forwards play and reward results to native code through NativeBridge.emit. Activity
 * lifecycle callbacks go to all units in registration order.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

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
     * The flag is static but each constructor clears it, so a newly built instance can initialize
     * again.
     */
    private static boolean _initialized = false;

    /**
     * Each construction replaces the static _instance with the newest plugin.
     */
    public PluginAldeliaAds(Context ctx) {
        _initialized    = false;
        _ad_units_map       = new HashMap<String, AdUnit>();
        _placements     = new HashMap<String, Placement>();
        _ad_units           = new ArrayList<AdUnit>();
        _context        = ctx;
        _defaultAdUnit   = null;
        _instance       = this;
    }

    public void initialize(JSON json) {

        if( _initialized ) {
            AldeliaLog.d(TAG, "Already initialized");
            return;
        }

        // The flag is set before any creation, so a configuration that fails part-way is not
        // retried by a second call.
        _initialized = true;

        createAdUnits(json);

        // Placements look up unit ids in _ad_units_map, so they must be built after createAdUnits.
        createPlacements(json);

        dumpAdUnitsInfo();
    }

    /**
     * Ids come in HashMap iteration order rather than configuration order, and the list is empty
     * when no placements were built.
     */
    public List<String> getPlacements() {
        ArrayList<String> l = new ArrayList<String>();
        for( Placement p : _placements.values() ) {
            l.add( p.getId() );
        }

        return l;
    }


    protected void createPlacements(JSON config) {

        try {
            // Any exception, including one thrown by a Placement constructor, ends the loop, and
            // placements already stored are kept.
            JSON[] placements = config.get("AldeliaAds").get("placements").getArrayElements();
            for(JSON placement : placements) {
                Placement p = new Placement(_ad_units_map, placement);
                _placements.put(p.getId(), p);
            }
        } catch(Exception x) {
            AldeliaLog.e(TAG, "No placements config.");
        }
    }


    protected void createAdUnits(JSON json) {
        if (null == json) {
            Log.d(TAG, "PluginAldeliaAds got no configuration data.");
            return;
        }

        try {
            // Provider names are the string values inside the first element of the AldeliaAds
            // units entry, and each name's own block is the top-level key of the same name:
            // "AdColony" leads to createAdUnit("AdColony", json.get("AdColony")).
            JSON[] adUnitConfigs = json.get("AldeliaAds", "units").getArrayElements()[0].getArrayElements();

            for (JSON adUnitConfig : adUnitConfigs) {

                String className = adUnitConfig.getStringValue();

                createAdUnit(className, json.get(className));
            }
        } catch (Exception x) {
            AldeliaLog.e(TAG, "No AdUnits config.");
        }
    }

    /**
     *  Create a single delegated handler.
     * @param adUnitClassName e.g. "AdColony"
     * @param adUnitConfiguration Corresponding entry in the AldeLia configuration.
     */
    protected void createAdUnit(String adUnitClassName, JSON adUnitConfiguration) {
        // A missing class name skips the entry, but a missing configuration block is only logged
        // and null is still passed on to configure.
        if (null == adUnitClassName) {
            Log.d(TAG, "Found config for AdUnit w/o class definition.");
            return;
        }

        if (null == adUnitConfiguration) {
            Log.d(TAG, "AdUnit with class '" + adUnitClassName + "' has no configuration block.");
        }

        try {
            addProvider(adUnitClassName, adUnitConfiguration);
        } catch (Exception x) {
            Log.e(TAG, "Error creating delegated AdUnit: '" + adUnitClassName + "'. Reason: '"
                    + x.toString() + "'");
        }
    }

    /**
     * The class must have a constructor taking a Context. Any failure to find, build or cast it
     * returns null, so addProvider can try its second name.
     */
    protected AdUnit getClassByName(String provider_class_name) {

        try {
            Class<?> provider_class     = Class.forName( provider_class_name );
            Constructor<?> c            = provider_class.getDeclaredConstructor(Context.class);
            AdUnit ad_unit                  = (AdUnit)c.newInstance(_context);
            return ad_unit;
        }
        catch( Exception x ) { }

        return null;
    }

    /**
     *
     * @param simple_class_name    e.g. "AdColony"
     * @param configuration        configuration block of this AdUnit in the aldelia json configuration
     */
    protected void addProvider(String simple_class_name, JSON configuration)
            throws Exception
    {
        // For "AdColony", this tries com.aldelia.plugin.AdColonyUnit first, then
        // com.aldelia.plugin.PluginAdColony.
        String provider_class_name  = "com.aldelia.plugin." + simple_class_name + "Unit";
        String provider_class_name2 = "com.aldelia.plugin.Plugin" + simple_class_name;

        AdUnit ad_unit = getClassByName(provider_class_name);
        if ( null == ad_unit ) {
            ad_unit = getClassByName(provider_class_name2);
        }

        if( null == ad_unit ) {
            throw new Exception(
                    "AdUnit " + provider_class_name + " or " + provider_class_name2 + " does not exist." );
        }

        // The unit is keyed by its own getId(), not by the configured name. A duplicate id
        // replaces the map entry, yet the list keeps both units for lifecycle calls.
        _ad_units_map.put( ad_unit.getId(), ad_unit );
        _ad_units.add( ad_unit );

        // The first unit created becomes the target of the playAd overloads that take no unit id.
        if( _defaultAdUnit == null ) {
            _defaultAdUnit = ad_unit;
        }

        // The plugin observes the unit before configure, so events raised during configuration are
        // forwarded.
        ad_unit.observe(this);
        ad_unit.configure(configuration);
    }

    protected void dumpAdUnitsInfo() {

        // Posted to the main thread, it logs each registered id with the unit's identify() text.
        AldeLia.runOnMainThread( new Runnable() {
            @Override public void run() {

                Log.d(TAG, "Registered _ad_nits");
                for( Map.Entry<String, AdUnit> adUnit : _ad_units_map.entrySet() ) {
                    AldeliaLog.d(TAG, "   " + adUnit.getKey() + "  = " + adUnit.getValue().identify() );
                }
            }
        });

    }

    @JNICallable
    public void playAd(final String adUnitId, final String zone_location_place, final Map<String,String> params) {

        // An unknown id is logged on the caller's thread, and a known unit plays later on the main
        // thread with params wrapped in JSON.
        final AdUnit adUnit = _ad_units_map.get(adUnitId);
        if( null == adUnit ) {
            AldeliaLog.e(TAG, "Request ad from unkown AdUnit: '" + adUnitId + "'" );
            return;
        }

        AldeLia.runOnMainThread( new Runnable() { @Override public void run() {
            adUnit.play(zone_location_place, new JSON(params));
        } });

    }

    @JNICallable
    public void playAd(final String zone_location_place, final Map<String,String> params) {

        // Plays on the default unit, the first one registered, with the given zone and params.
        if( null == _defaultAdUnit ) {
            Log.i(TAG, "PlayAd. There are no AdUnits registered.");
            return;
        }

        AldeLia.runOnMainThread( new Runnable() { @Override public void run() {
            _defaultAdUnit.play(zone_location_place, new JSON(params));
        }});

    }

    @JNICallable
    public void playAd() {

        // Calls play() with no zone or params on the default unit.
        if( null == _defaultAdUnit ) {
            Log.i(TAG, "PlayAd(default). There are no AdUnits registered.");
            return;
        }

        AldeLia.runOnMainThread( new Runnable() { @Override public void run() {
            _defaultAdUnit.play();
        }});

    }

    public void placement(String name) {

        final Placement p = _placements.get(name);
        // An unknown placement name is ignored without a log entry.
        if( null != p ) {
            AldeLia.runOnMainThread(new Runnable() { @Override public void run() {
                p.playNextPlacementAdUnit();
            }});
        }
    }

    public void cacheControl( String ad_unit_id, final JSON opts ) {

        // Only the lookup is inside the try, because cacheControl itself runs later on the main
        // thread, outside this handler.
        try {
            final AdUnit adUnit = _ad_units_map.get(ad_unit_id);
            if (null == adUnit) {
                AldeliaLog.e(TAG, "Request cache control from unkown AdUnit: '" + ad_unit_id + "'");
                return;
            }

            AldeLia.runOnMainThread( new Runnable() { @Override public void run() {
                adUnit.cacheControl(opts);
            } });
        }
        catch( Exception x ) {

        }

    }

    /** Used by delegates to notify about events */
    public void onPlayAdResult(final String adUnitIdentifier, final String zone_id, final AdActionType action, final Object extras) {
        // extras are logged only as whether they are non-null.
        AldeliaLog.d(TAG, "PluginAldeliaAds onAdAction: unit:'" + adUnitIdentifier + "'"
                + " zone:'"+ zone_id +"'"
                + " action:'"+ action.toString() +"'"
                + " extras:'" + (extras != null) +"'" );

        AldeliaLog.trace(TAG, " {"
                + "  action:'AdResult',"
                + " zone:'"+ zone_id +"',"
                + " unit:'"+ adUnitIdentifier + "',"
                + " action:'"+ action.toString() +"'"
                + " }");

        // The action is sent as its ordinal, so the native side depends on the declaration order
        // of AdActionType.
        NativeBridge.emit(TAG, new AdUnitEvent(adUnitIdentifier, zone_id, action.ordinal(), extras));
    }

    /** Notifies the SDK that an AdUnit reward event had happened */
    public void onRewardResult(final String adUnitIdentifier, final String zoneID, final float reward_amount, final boolean reward_result) {
        AldeliaLog.d(TAG, "PluginAldeliaAds onRewardAction: unit:'" + adUnitIdentifier + "'"
                + " amount:'"+ reward_amount +"'"
                + " succeed:'"+ reward_result +"'"
                + " zoneID:'"+ zoneID + "'");

        AldeliaLog.trace(TAG, " {"
                + "  action:'RewardResult',"
                + " unit:'"+ adUnitIdentifier + "',"
                + " amount:'"+ reward_amount +"',"
                + " succeed:'"+ reward_result +"',"
                + " zoneID:'"+ zoneID +"'"
                + " } ");
        // Reward events go out under a separate event name, TAG plus "_Reward".
        NativeBridge.emit(TAG + "_Reward", new AdUnitEventReward(adUnitIdentifier, zoneID, reward_amount, reward_result));
    }

    @Override
    public void onStart() {
        for (AdUnit adUnit : _ad_units) {
            adUnit.onStart();
        }
    }

    @Override
    public void onStop() {
        for (AdUnit adUnit : _ad_units) {
            adUnit.onStop();
        }
    }

    @Override
    public void onResume() {
        for (AdUnit adUnit : _ad_units) {
            adUnit.onResume();
        }
    }

    @Override
    public void onPause() {
        for (AdUnit adUnit : _ad_units) {
            adUnit.onPause();
        }
    }

    @Override
    public void onDestroy() {
        for (AdUnit adUnit : _ad_units) {
            adUnit.onDestroy();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The non-short-circuiting |= asks every unit even after one has handled the press, and
        // the result is true if any unit did.
        boolean adOnBackPressed = false;
        for (AdUnit adUnit : _ad_units) {
            adOnBackPressed |= adUnit.onBackPressed();
        }
        return adOnBackPressed;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // As with back presses, every unit sees the result, and true means at least one unit
        // handled it.
        boolean adUnitOnActivityResult = false;
        for (AdUnit adUnit : _ad_units) {
            adUnitOnActivityResult |= adUnit.onActivityResult(requestCode, resultCode, data);
        }
        return adUnitOnActivityResult;
    }

    /**
     * Holds the most recently constructed plugin.
     */
    public static PluginAldeliaAds     _instance   = null;
    /**
     * Units keyed by their own ids, used to find the targets of play and cache requests and to
     * resolve placements.
     */
    private HashMap<String, AdUnit>   _ad_units_map;
    /**
     * The same units in registration order, used for lifecycle fan-out.
     */
    private ArrayList<AdUnit>         _ad_units;
    private HashMap<String, Placement> _placements;
    private AdUnit                    _defaultAdUnit;
    private Context                    _context;
}
