/*
 * Groups configured ad units under one placement id and picks which unit plays next. The
 * constructor resolves each configured unit name against a map of units that already exist.
 * playNextPlacementAdUnit uses weighted random selection when the strategy equals "weight"
 * (ignoring case) and round robin for any other string. Both pickers ask each PlacementAdUnit
 * whether it can play before trying it. Round robin keeps its cursor in _current_ad_unit between
 * calls.
 */
package com.aldelia.plugin;

import com.aldelia.reflect.AdUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Placement {

    protected final String _id;

    protected final String _strategy;
    protected final PlacementAdUnit[] _ad_units;
    protected int _current_ad_unit = 0;

    protected static final String kStrategyTypeWeight = "weight";
    protected static final String kStrategyTypeRoundRobin = "round-robin";

    public Placement (HashMap<String,AdUnit> units, JSON config) {
        _id = config.get("id").getStringValue();
        _strategy = config.get("strategy").getStringValue();

        ArrayList<PlacementAdUnit> placementAdUnits = new ArrayList<PlacementAdUnit>();
        // Units whose id is absent from the map are logged and dropped, so _ad_units can be
        // shorter than the configured list, or empty.
        for (JSON placement_unit : config.get("units").getArrayElements())
        {
            String unit_id = placement_unit.get("unit").getStringValue();
            AdUnit unit = units.get(unit_id);
            if (unit != null) {
                placementAdUnits.add(new PlacementAdUnit(unit, placement_unit));
            } else {
                AldeliaLog.e(PluginAldeliaAds.TAG, "Unit '" + unit_id + "' does not exist. Removed from placement.");
            }
        }
        _ad_units = placementAdUnits.toArray(new PlacementAdUnit[placementAdUnits.size()]);
    }

    public String getId () {
        return _id;
    }

    public String getStrategy() { return _strategy; }

    public void playNextPlacementAdUnit () {
        boolean played = false;
        if (_strategy.equalsIgnoreCase(kStrategyTypeWeight)) {
            played = playNextPlacementAdUnitByWeight();
        } else {
            played = playNextPlacementAdUnitByRoundRobin();
        }
    }

    public boolean playNextPlacementAdUnitByRoundRobin() {
        boolean played = false ;
        int erroredRuns = 0;

        if (_ad_units != null && _ad_units.length > 0)
        {
            // Choose the one with available ad
            // Keep ad unit selection iteration in the round robin logic
            for (int i = 0; i < _ad_units.length; i++) {
                PlacementAdUnit p = _ad_units[_current_ad_unit % _ad_units.length];
                // The cursor moves past every unit tried, ready or not. E.g. with three units and
                // cursor 1: unit 1 is not ready, unit 2 plays, and the next call starts at 0.
                _current_ad_unit ++;
                _current_ad_unit %= _ad_units.length;

                if (!p.canPlay()) {
                    erroredRuns++;
                    AldeliaLog.d(PluginAldeliaAds.TAG, "Placement %s:%s not ready to play. Skip.", p.getId(), _id );
                } else if (p.playAd()) { played = true; break; }
            }
        }

        // Logged only when every unit reported not ready; ready units whose playAd returned false
        // are not counted.
        if (erroredRuns == _ad_units.length)
            AldeliaLog.e(PluginAldeliaAds.TAG, "Placement %s has no units with ads.", _id );

        return played;
    }

    public boolean playNextPlacementAdUnitByWeight() {
        boolean played = false;
        int weightCount = 0;

        // Calculate dynamic weight, dynamic weight = the proper weight after filtering out non-available units
        // EX: UnitA weight = 20, UnitB weight = 30, UnitC weight = 50. If UnitC is not available,
        //     Weight of units will be automatically changed to 40(UnitA)-60(UnitB)
        for (int i = 0; i < _ad_units.length; i++) {
            PlacementAdUnit p = _ad_units[i];
            // Only units that can play now and have a positive weight enter the total, so a unit
            // with weight -1 never takes part.
            if (p.canPlay() && p.weight > 0) {
                weightCount += p.weight;
                p.dynamicWeight = p.weight;
            }
        }

        if (weightCount <= 0) {
            AldeliaLog.e(PluginAldeliaAds.TAG, "Placement %s has no units with ads.", _id);
        } else if (weightCount <= 100) {
            // A total below 100 is scaled to 100 with integer truncation, e.g. 20 and 30 give
            // 20*100/50=40 and 60. A total of exactly 100 keeps the raw weights, and a total above
            // 100 plays nothing.
            if (weightCount < 100) {
                for (int i = 0; i < _ad_units.length; i++) {
                    PlacementAdUnit p = _ad_units[i];
                    if (p.canPlay() && p.weight > 0) {
                        p.dynamicWeight = (int) (p.dynamicWeight * 100.0f / weightCount);
                    }
                }
            }

            Random random = new Random();

            // Roll the dices
            int diceCount = random.nextInt(100);
            int totalWeight = 100;

            for (int i = 0; i < _ad_units.length; i++) {
                PlacementAdUnit p = _ad_units[i];

                if (p.canPlay() && p.weight > 0) {
                    // The first eligible unit for which dice >= the remaining total plays. With
                    // A=40 and B=60, after A the remainder is 60, so dice 60..99 picks A;
                    // otherwise B brings it to 0 and any dice picks B. If playAd fails, later
                    // units still pass because the remainder only shrinks.
                    totalWeight -= p.dynamicWeight;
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

    public boolean isAvailable () {
        for (int i = 0; i < _ad_units.length; i++) {
            PlacementAdUnit p = _ad_units[i];

            if (p.canPlay()) {
                // For "weight" a playable unit counts only with a positive weight, and for
                // "round-robin" any playable unit counts. A strategy matching neither constant
                // returns false.
                if (_strategy.equalsIgnoreCase(kStrategyTypeWeight) && p.weight > 0) {
                    return true;
                } else if (_strategy.equalsIgnoreCase(kStrategyTypeRoundRobin)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void hide () {
        for (int i = 0; i < _ad_units.length; i++) {
            PlacementAdUnit p = _ad_units[i];
            p.hide();
        }
    }
}
