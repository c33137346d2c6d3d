/*
 * Builds a named placement from one JSON block, resolving each listed unit id against the map of
 * registered AdUnits and dropping ids that are not in it. playNextPlacementAdUnit plays units in
 * round-robin order, and _current_ad_unit keeps its position between calls. Each play attaches
 * one-shot availability and result observers. When an ad is unavailable or an action is
 * LOAD_FAILED, they raise _errored_runs and play the next unit, until the count reaches the number
 * of units. Any success resets the count to zero.
 */
package com.aldelia.plugin;

import com.aldelia.reflect.AdActionType;
import com.aldelia.reflect.AdUnit;
import com.aldelia.reflect.AdUnitAvailabilityObserver;
import com.aldelia.reflect.AdUnitObserver;

import java.util.ArrayList;
import java.util.HashMap;

public class Placement {

    /**
     * c is read for "id", "strategy" and a "units" array, and each element of that array names its
     * AdUnit under "unit".
     */
    public Placement(HashMap<String, AdUnit> units, JSON c) {

        _id             = c.get("id").getStringValue();
        _strategy       = c.get("strategy").getStringValue();

        ArrayList<PlacementAdUnit> pau = new ArrayList<PlacementAdUnit>();

        for(JSON placement_unit : c.get("units").getArrayElements()) {
            String unit_id = placement_unit.get("unit").getStringValue();
            AdUnit unit = units.get(unit_id);
            if( null != unit ) {
                pau.add( new PlacementAdUnit(unit, placement_unit) );
            } else {
                AldeliaLog.e("Placement", "Unit '" + unit_id + "' does not exist. Removed from placement.");
            }
        }

        // The array can be empty when no listed unit resolved; playNextPlacementAdUnit then does
        // nothing.
        _ad_units = pau.toArray( new PlacementAdUnit[pau.size()] );
    }

    public String getId() {
        return _id;
    }

    public String getStrategy() {
        return _strategy;
    }

    public void playNextPlacementAdUnit() {
        if ( null != _ad_units && _ad_units.length > 0 ) {

            // The unit is taken before the cursor moves, so with 3 units and a cursor of 2 it
            // plays index 2 and the cursor wraps to 3 % 3 = 0.
            final PlacementAdUnit p = _ad_units[_current_ad_unit];
            _current_ad_unit += 1;
            _current_ad_unit = _current_ad_unit % _ad_units.length;

            // One-shot availability observer: when no ad is available, try the next AdUnit
            // until every AdUnit of the placement has failed once.
            AdUnitAvailabilityObserver auao = new AdUnitAvailabilityObserver() {
                public void onAdAvailable(AdUnit sender, boolean available, String zone_location_place) {
                    // Each play registers a fresh observer, so removing this one keeps a later
                    // play of the same unit from reaching it twice.
                    sender.stopObservingAvailability(this);

                    if (!available) {
                        AldeliaLog.d("AldeliaAds", "No ad unit for placement: '" + sender.getId() + "'");
                        _errored_runs += 1;
                        // With 3 units, the first two failures move on to the next unit, and the
                        // third makes the count equal the length, so the chain stops and the count
                        // is cleared for the next request.
                        if (_errored_runs < _ad_units.length) {
                            playNextPlacementAdUnit();
                        } else {
                            _errored_runs = 0;
                        }
                    } else {
                        _errored_runs = 0; // Reset error count. There was at least one ad loaded in this run.
                    }
                }
            };

            AdUnitObserver auo = new AdUnitObserver() {
                public void onPlayAdResult(String sender_id, String result, AdActionType action, Object extras) {
                    // The observer is removed from unit p so that later results from that unit are
                    // not counted against this run.
                    p._unit.stopObserving(this);
                    if (action==AdActionType.LOAD_FAILED) {
                        _errored_runs += 1;
                        if (_errored_runs < _ad_units.length) {
                            playNextPlacementAdUnit();
                        } else {
                            _errored_runs = 0;
                        }
                    } else {
                        _errored_runs = 0;
                    }
                }
                // Reward results play no part in the retry logic.
                public void onRewardResult(String sender_id, String result, float amount, boolean succeed) { }
            };

            // Both observers are attached before playAd, so a result reported while the ad starts
            // still reaches them.
            p._unit.observe(auo);
            p.observerAvailability(auao);
            p.playAd();
        }
    }

    protected final String             _id;
    protected final String             _strategy;
    protected final PlacementAdUnit[]  _ad_units;
    protected       int                _current_ad_unit = 0;
    /**
     * Package-private, and shared by the observers of every run, whether the failure came from
     * availability or from loading.
     */
    int _errored_runs = 0;
}
