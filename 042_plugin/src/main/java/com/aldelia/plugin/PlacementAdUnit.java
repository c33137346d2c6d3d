/*
 * Pairs an AdUnit with the zone name and params from one element of a placement's "units" array,
 * so a play needs no further JSON lookups. playAd forwards both values to the unit, and the
 * observer methods delegate straight to it.
 */
package com.aldelia.plugin;

import com.aldelia.reflect.AdUnit;
import com.aldelia.reflect.AdUnitAvailabilityObserver;

public class PlacementAdUnit {

    protected final AdUnit  _unit;
    protected final String  _zone_place_location;
    protected final JSON   _params;

    /**
     * c is read for "name" and "params", and the params node is passed unchanged to every play.
     */
    public PlacementAdUnit(AdUnit unit, JSON c) {
        _unit = unit;
        _zone_place_location = c.get("name").getStringValue();
        _params = c.get("params");
    }

    public String getId() {
        return _unit.getId();
    }

    public String getZone() {
        return _zone_place_location;
    }

    public JSON getParams() {
        return _params;
    }

    public void playAd() {
        _unit.play(_zone_place_location, _params);
    }

    public void observerAvailability(AdUnitAvailabilityObserver a) { _unit.observeAvailability(a); }
    public void stopObservingAvailability(AdUnitAvailabilityObserver a) { _unit.stopObservingAvailability(a); }
}
