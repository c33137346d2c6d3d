/*
 * Builds the ad setup from a JSON config and routes requests and events between native code and
 * the ad units. initialize first creates ad units by reflection from class names, registering each
 * one under the id it reports. It then builds placements that look those ids up, so these two
 * steps must run in that order. Play, hide, placement and cache requests resolve their unit or
 * placement on the calling thread and run the action on the main thread. As observer of every
 * unit, it traces results on a background thread, emits them to native code on the GL thread, and
 * forwards activity lifecycle calls to each created unit.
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

public class PluginAldeliaAds implements AdUnitObserver, PluginListener{
    public static final String                 TAG            = "AldeliaAds";
    /**
     * Static, yet each constructor resets it to false, so a new instance can be initialized again;
     * the last constructed instance is the one kept in _instance.
     */
    private static boolean                  _initialized = false;

    private HashMap<String, AdUnit>         _ad_units_map;
    private HashMap<String, Placement>      _placements;
    private Context                         _context;
    private ArrayList<AdUnit>               _ad_units;
    private AdUnit                          _defaultAdUnit;  // this is first registered unit. this will be default unit when it has multi-units.
    public static PluginAldeliaAds           _instance;

    public PluginAldeliaAds(Context ctx){
        _initialized = false;
        _ad_units_map = new HashMap<String, AdUnit>();
        _placements = new HashMap<String, Placement>();
        _ad_units = new ArrayList<AdUnit>();
        _context = ctx;
        _defaultAdUnit = null;
        _instance = this;
    }

    public void initialize(JSON json){
        // The flag is set before the null check, so a call with a null config still counts, and
        // later calls return early.
        if ( _initialized ) {
            AldeliaLog.d(TAG, "Already initialized");
            return;
        }

        // set a flag let us know that this plugin is initialized.
        _initialized = true;

        // Start ad units creations according to config
        if (null == json) {
            AldeliaLog.e(TAG, "Plugin config is null");
            return;
        }
        createAdUnits(json);  // here _defaultAdUnit was registered.

        // Create the required placements and set them up.
        createPlacements(json);

        // Dump info: registered ad units and selected ad unit
        dumpAdUnitsInfo();
    }


    public List<String> getPlacements () {
        ArrayList<String> l = new ArrayList<String>();
        for( Placement p : _placements.values() ) {
            l.add(p.getId());
        }

        return l;
    }

    protected void createPlacements(JSON config) {
        try{
            // Placements resolve unit ids when constructed, so they must be built after
            // createAdUnits. Any exception, such as a missing placements section, stops the loop.
            // Placements already built stay, and a repeated id replaces the earlier entry.
            JSON[] placements = config.get(TAG).get("placements").getArrayElements();
            for( JSON placement : placements ) {
                Placement p;
                p = new Placement(_ad_units_map, placement);
                _placements.put(p.getId(), p);
            }
        }catch(Exception x) {
            AldeliaLog.e(TAG, "No placements config.");
            return ;
        }
    }

    protected void createAdUnits(JSON json){
        if(null == json){
            AldeliaLog.e(TAG, "PluginAldeliaAds got no configuration data.");
            return;
        }

        try{
            // Expects an array whose first element is itself an array of class-name strings. A
            // missing section or an empty array throws and is caught below, leaving no units.
            JSON[] array1 = json.get(TAG,"units").getArrayElements();
            JSON[] adUnitConfigs = array1[0].getArrayElements();

            for(JSON adUnitConfig : adUnitConfigs){
                String className = adUnitConfig.getStringValue();
                if ( isEnabled( className, json )){
                    createAdUnit(className, json.get(className));
                } else {
                    AldeliaLog.e(TAG, "AdUnit %s is disabled. Not loading.", className );
                }
            }
        } catch(Exception x) {
            AldeliaLog.e(TAG, "No AdUnits config.");
        }
    }

    protected boolean isEnabled(String cl, JSON json) {
        try {
            JSON adunit = json.get(cl);
            // A missing unit block or missing "enabled" key, seen as a result identical to
            // JSON.EmptyJSON, counts as enabled, while an error while reading counts as disabled.
            if (adunit == JSON.EmptyJSON)
                return true;

            JSON enabled = adunit.get("enabled");
            if (enabled == JSON.EmptyJSON)
                return true;

            return enabled.getBooleanValue();
        } catch (Exception x) {
            AldeliaLog.e(TAG, "Checking %s AdUnit status got error: %s. Assuming not enabled.", cl, x.getMessage());
            return false;
        }
    }

    protected void createAdUnit(String adUnitClassName, JSON adUnitConfiguration){
        if(null == adUnitClassName) {
            AldeliaLog.e(TAG, "Found config for AdUnit w/o class definition.");
            return;
        }

        // A missing configuration block is only logged; the unit is still created and configured
        // with null.
        if(null == adUnitConfiguration)
            AldeliaLog.e(TAG,"AdUnit with class '" + adUnitClassName + "' has no configuration block.");

        try{
            this.addProvider(adUnitClassName, adUnitConfiguration);
        }
        catch(Exception x){
            x.printStackTrace();
            AldeliaLog.e(TAG, "Error creating delegated AdUnit: '" + adUnitClassName + "'. Reason: '" + x.toString() + "'");
        }
    }

    protected AdUnit getClassByName(String provider_class_name) {
        Constructor c;
        AdUnit ad_unit;

        try {
            // find the class
            Class<?> provider_class = Class.forName(provider_class_name);

            // find the constructor that takes a context as argument
            c = provider_class.getDeclaredConstructor(Context.class);

            // finally try to create the provider passing the context ;>
            ad_unit = (AdUnit) c.newInstance(_context);
        } catch (Exception x) {
            // Any failure gives null, whether the class is missing, lacks a constructor taking a
            // Context, or is not an AdUnit, so that addProvider can try the second name.
            return null;
        }

        return ad_unit;
    }

    protected void addProvider(String simple_class_name, JSON configuration)throws Exception{
        AldeliaLog.i(TAG, "Initialization request for AdUnit: '%s'", simple_class_name );
        // "Foo" tries com.aldelia.plugin.FooUnit first, then com.aldelia.plugin.PluginFoo.
        String provider_class_name = "com.aldelia.plugin."+simple_class_name+"Unit";
        String provider_class_name2 = "com.aldelia.plugin.Plugin"+simple_class_name;

        AdUnit ad_unit = getClassByName(provider_class_name);
        if (ad_unit == null) {
            ad_unit = getClassByName(provider_class_name2);
        }

        if (ad_unit == null) {
            AldeliaLog.e(TAG, "AdUnit " + provider_class_name + " or " + provider_class_name2 + " does not exist or can't be created." );
            return ;
        }

        // The map key is the id the unit reports, not the config name. Two units with the same id
        // leave only the later one in the map but both in the list, so both still get lifecycle
        // calls. The default becomes the first unit created successfully.
        _ad_units_map.put(ad_unit.getId(), ad_unit);
        _ad_units.add(ad_unit);
        if( null == _defaultAdUnit)
            _defaultAdUnit = ad_unit;
        // Observing is set before configure, so any result a unit reports while configuring
        // already reaches this observer.
        ad_unit.observe(this);
        ad_unit.configure(configuration);
    }

    protected void dumpAdUnitsInfo(){
        // Runs on the main thread.
        AldeLia.runOnMainThread(new Runnable(){
            @Override
            public void run(){
                // The map is read when the posted task runs on the main thread, not when
                // dumpAdUnitsInfo is called.
                if(_ad_units_map.size() > 0){
                    AldeliaLog.i(TAG, "Registered AdUnits");
                    for(Map.Entry<String, AdUnit> adUnit : _ad_units_map.entrySet())
                        AldeliaLog.i(TAG, "   " + adUnit.getKey() + "  = " + adUnit.getValue().identify());
                }
                else
                    AldeliaLog.e(TAG, "No Ad units registered.");
            }
        });
    }

    @JNICallable
    public void playAd(final String adUnitId, final String zone_location_place, final Map<String, String> params){
        // The unit is looked up on the calling thread, so an unknown id is logged at once. Only
        // play itself is posted to the main thread, with params wrapped in a new JSON.
        final AdUnit adUnit = _ad_units_map.get(adUnitId);

        if(null == adUnit){
            AldeliaLog.e(TAG, "Request ad from unkown AdUnit: '" + adUnitId +"'");
            return;
        }

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                adUnit.play(zone_location_place, new JSON(params));
            }
        });
    }

    @JNICallable
    public void playAd(final String zone_location_place, final Map<String, String> params){
        // Uses the first unit created; it stays null if no unit could be created.
        if (_defaultAdUnit == null) {
            AldeliaLog.i(TAG, "PlayAd. There are no AdUnits registered.");
            return;
        }

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                _defaultAdUnit.play(zone_location_place, new JSON(params));
            }
        });
    }

    @JNICallable
    public void playAd(){
        if (_defaultAdUnit == null) {
            AldeliaLog.i(TAG, "PlayAd(default). There are no AdUnits registered.");
            return; 
        }

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                _defaultAdUnit.play();
            }
        });
    }

    public void placement ( final String name ) {
        // An unknown placement name is ignored without a log.
        final Placement p = _placements.get(name);
        if (null != p) {
            AldeLia.runOnMainThread(new Runnable(){
                @Override
                public void run(){ p.playNextPlacementAdUnit(); }
            });
        }
    }

    public void cacheControl(final String ad_unit_id, final JSON opts) {
        // Any exception here is swallowed, so a failed lookup or post gives the caller no sign.
        try {
            final AdUnit adUnit = _ad_units_map.get(ad_unit_id);
            if ( null == adUnit ) {
                AldeliaLog.e(TAG, "Request cache control from unkown AdUnit: '" + ad_unit_id +"'");
                return;
            }

            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    adUnit.cacheControl(opts);
                }
            });

        } catch ( Exception e ) {
        }

    }

    public boolean isAvailable(final String name ) {
        // Runs on the calling thread, unlike the other placement calls, and an unknown name gives
        // false.
        final Placement p = _placements.get(name);
        if (null != p) {
            return p.isAvailable();
        }

        return false;
    }

    public void hide(final String name ) {
        // An unknown name is ignored; otherwise every unit of the placement is hidden on the main
        // thread.
        final Placement p = _placements.get(name);
        if (null != p) {
            AldeLia.runOnMainThread(new Runnable(){
                @Override
                public void run(){ p.hide(); }
            });
        }
    }

    public void hideAd(final String adUnitId, final String zone_location_place) {
        final AdUnit adUnit = _ad_units_map.get(adUnitId);

        if(null == adUnit){
            AldeliaLog.e(TAG, "hide ad from unkown AdUnit: '" + adUnitId +"'");
            return;
        }

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                adUnit.hide(zone_location_place);
            }
        });
    }


    /********************************************************************************************************************
     * AdUnitObserver
     ********************************************************************************************************************/
    public void onPlayAdResult(final String adUnitIdentifier, final String zone_id, final AdActionType action, final Object extras){
        // Only whether extras is non-null is logged, not its content.
        AldeliaLog.d(TAG, "PluginAldeliaAds onAdAction: unit:'"+adUnitIdentifier+"'" + " zone:'" + zone_id + "'"+" action:'"+action.toString()+"'" + " extras:'"+(extras != null)+"'");

        // Trace the result in the background
        AldeLia.executeInBackground(new Runnable() {
            @Override
            public void run(){
                AldeliaLog.trace(TAG, "AdUnitPlayAdResult", " {  \"action\":\"AdResult\", \"zone\"  :\"" + zone_id + "\"," +
                        " \"unit\"  :\"" + adUnitIdentifier + "\"," +
                        " \"action\":\""+action.toString()+"\"" +
                        " }");
            }
        });

        // Forward the event to native code
        AldeLia.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                // The action reaches native code as its ordinal, so reordering the AdActionType
                // constants changes the numbers native code receives.
                NativeBridge.emit(TAG, new AdUnitEvent(adUnitIdentifier, zone_id, action.ordinal(), extras));
            }
        });
    }

    public void onRewardResult(final String adUnitIdentifier, final String zoneID, final float reward_amount, final boolean reward_result){
        AldeliaLog.d(TAG, "PluginAldeliaAds onRewardAction: unit:'"+adUnitIdentifier+"'"
                + " amount:'"+reward_amount+"'"
                + " succeed:'"+reward_result+"'"
                + " zoneID:'"+ zoneID +"'");


        // Trace the reward in the background
        AldeLia.executeInBackground(new Runnable() {
            @Override
            public void run(){
                AldeliaLog.trace(TAG, "AdUnitPlayRewardResult", " {  \"action\" :\"RewardResult\", \"unit\"   :\"" + adUnitIdentifier + "\"," +
                        " \"amount\" :"+reward_amount+","+
                        " \"succeed\":\""+reward_result+"\","+
                        " \"zoneID\" :\""+ zoneID +"\"" +
                        " } ");
            }
        });

        // Forward the reward to native code
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Rewards go out under a separate event name, TAG + "_Reward", that is,
                // "AldeliaAds_Reward".
                NativeBridge.emit(TAG+"_Reward", new AdUnitEventReward(adUnitIdentifier, zoneID, reward_amount, reward_result));
            }
        });
    }


    /********************************************************************************************************************
     * Activity lifecycle forwarding
     ********************************************************************************************************************/

    public void onStart(){
        // Lifecycle calls go to units in creation order, directly on the calling thread.
        for (AdUnit adUnit : _ad_units)
            adUnit.onStart();
    }

    public void onStop(){
        for (AdUnit adUnit : _ad_units)
            adUnit.onStop();
    }

    public void onResume(){
        for (AdUnit adUnit : _ad_units)
            adUnit.onResume();

    }

    public void onPause(){
        for (AdUnit adUnit : _ad_units)
            adUnit.onPause();
    }

    public void onDestroy(){
        for (AdUnit adUnit : _ad_units)
            adUnit.onDestroy();
    }

    public boolean onBackPressed(){
        boolean adOnBackPressed = false;

        // The |= operator does not short-circuit, so every unit sees the back press even after one
        // handles it; the result is true if any unit did.
        for (AdUnit adUnit : _ad_units)
            adOnBackPressed |= adUnit.onBackPressed();

        return adOnBackPressed;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        boolean adUnitOnActivityResult = false;

        // As with onBackPressed, every unit gets the result, and true means at least one unit
        // handled it.
        for (AdUnit adUnit : _ad_units)
            adUnitOnActivityResult |= adUnit.onActivityResult(requestCode, resultCode, data);

        return adUnitOnActivityResult;
    }
}
