/*
 * Groups configured ad units under one placement id and, on each request, plays one playable unit,
 * chosen either by a weighted random roll or by rotating through the units. The constructor
 * resolves the unit ids in the placement config against a map of units that must already be
 * filled. The round-robin cursor is the only state kept between calls, while the weighted path
 * recomputes dynamicWeight on every call.
 */
package com.aldelia.plugin;

import com.aldelia.adbooster.AdBooster;
import com.aldelia.reflect.AdUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Placement {
    
    final protected static String kStrategyTypeWeight = "weight";
    final protected static String kStrategyTypeRoundRobin = "round-robin";
    final protected String _id;
    final protected String _strategy;
    /**
     * Holds only the units whose ids were found in the map, in config order; an unknown id is
     * logged and dropped, so this array may be empty.
     */
    final protected PlacementAdUnit[] _ad_units;
    /**
     * Index the next round-robin call tries first; it persists between calls, so rotation
     * continues where the last call stopped.
     */
    protected int _current_ad_unit = 0;
    
    public Placement(HashMap<String, AdUnit> units, JSON c) {
        _id = c.get("id").getStringValue();
        _strategy = c.get("strategy").getStringValue();

        ArrayList<PlacementAdUnit> pau = new ArrayList<PlacementAdUnit>();
        for(JSON placement_unit : c.get("units").getArrayElements()) {
            String unit_id = placement_unit.get("unit").getStringValue();
            AdUnit unit = units.get(unit_id);
            if (unit != null) {
                pau.add(new PlacementAdUnit(unit, placement_unit));
            } else {
                AldeliaLog.e(PluginAldeliaAds.TAG, "Unit '"+unit_id+"' does not exist. Removed from placement.");
            }
        }

        _ad_units = pau.toArray(new PlacementAdUnit[pau.size()]);
    }

    public String getId() { return _id; }
    public String getStrategy() { return _strategy; }

    public void playNextPlacementAdUnit() {
        boolean played = false;

        // The AdBooster enable flag is switched off while a unit is chosen and then restored to
        // its earlier value. Only if no unit played and AdBooster reports ready for "sdkboxads" is
        // its interstitial shown instead.
        boolean enable = AdBooster.isEnable();
        AdBooster.setEnable(false);

        if ( _strategy.equalsIgnoreCase(kStrategyTypeWeight)) {
            played = playNextPlacementAdUnitByWeight();
        } else {
            played = playNextPlacementAdUnitByRoundRobin();
        }
        
        AdBooster.setEnable(enable);
        if (played == false && AdBooster.isReadyForPlugin("sdkboxads")) {
            AdBooster.showInterstital();
        }
        
    }
    
    public boolean playNextPlacementAdUnitByRoundRobin() {
        boolean played = false;
        int _errored_runs = 0;
        if (_ad_units != null && _ad_units.length > 0) {
            // Each unit is tried at most once per call, starting at the cursor and wrapping. With
            // 3 units and cursor 2 the order is 2, 0, 1, and a successful play on unit 0 leaves
            // the cursor at 1.
            for ( int i = 0; i < _ad_units.length; i++) {
                PlacementAdUnit p = _ad_units[(_current_ad_unit) % _ad_units.length];
                _current_ad_unit += 1;
                _current_ad_unit = _current_ad_unit % _ad_units.length;
                if (!p.canPlay()) {
                    _errored_runs += 1;
                    AldeliaLog.d(PluginAldeliaAds.TAG, "Placement %s:%s not ready to play. Skip.", p.getId(), _id );
                } else if (p.playAd()) {
                    played = true;
                    break;
                }
            }
        }
        // Logged only when every unit reported it cannot play; with an empty array both counts are
        // 0, so it is logged then too.
        if ( _errored_runs == _ad_units.length){
            AldeliaLog.e(PluginAldeliaAds.TAG, "Placement %s has no units with ads.", _id);
        }

        return played;
    }

    public boolean playNextPlacementAdUnitByWeight() {
        boolean played = false;
        int weightCount = 0;
        // dynamicWeight is reset from weight before any scaling, so scaling never compounds across
        // calls.
        for ( int i = 0; i < _ad_units.length; i++) {
            PlacementAdUnit p = _ad_units[i];
            if (p.canPlay() && p.weight > 0) {
                weightCount = weightCount + p.weight;
                p.dynamicWeight = p.weight;
            }
        }

        // A total above 100 is not scaled down; it is logged, and nothing plays.
        if (weightCount <= 0) {
            AldeliaLog.e(PluginAldeliaAds.TAG, "Placement %s has no units with ads.", _id);
        } else if (weightCount <= 100) {
            // Weights 20 and 30 become 40 and 60. Rounding up keeps the total at 100 or more, so
            // every roll selects a unit: weights 1, 1, 1 become 34 each.
            if ( weightCount < 100) {
                // scale the weights of the playable units up to a total of 100
                for ( int i = 0; i < _ad_units.length; i++) {
                    PlacementAdUnit p = _ad_units[i];
                    if (p.canPlay() && p.weight > 0) {
                        p.dynamicWeight = (int) Math.ceil(p.dynamicWeight * 100.0F / weightCount);
                    }
                }
            }

            Random random = new Random();
            int diceCount = random.nextInt(100);
            int totalWeight = 100;

            // The roll is 0 to 99 and the threshold drops by each unit's share. With shares 40 and
            // 60, the first unit wins on rolls 60 to 99 and the second on 0 to 59. If the chosen
            // unit's playAd fails, later units still meet the lower threshold, so the next
            // playable unit is tried.
            for ( int i = 0; i < _ad_units.length; i++) {
                PlacementAdUnit p = _ad_units[i];
                if (p.canPlay() && p.weight > 0) {
                    totalWeight = totalWeight - p.dynamicWeight;
                    if (diceCount >= totalWeight) {
                        if (p.playAd()) {
                            played = true;
                            break;
                        }
                    }
                }
            }
        } else {
            AldeliaLog.e(PluginAldeliaAds.TAG, "Placement %s has something wrong (weightCount=%d).", _id, weightCount);
        }
        return played;
    }

    /**
     * For "weight" a playable unit also needs a positive weight, while for "round-robin" any
     * playable unit counts; any other strategy string yields false.
     */
    public boolean isAvailable() {
        for( int i = 0; i < _ad_units.length; i++ ) {
            PlacementAdUnit p = _ad_units[i];
            if ( p.canPlay() ) {
                if (_strategy.equalsIgnoreCase(kStrategyTypeWeight) && p.weight > 0) {
                    return true;
                }
                else if (_strategy.equalsIgnoreCase(kStrategyTypeRoundRobin)) {
                    return true;
                }

            }
        }

        return false;
    }

    public void hide() {
        for (int i = 0; i < _ad_units.length; i++) {
            PlacementAdUnit p = _ad_units[i];
            p.hide();
        }
    }

}
