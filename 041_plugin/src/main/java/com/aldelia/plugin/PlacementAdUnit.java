/*
 * Binds one ad unit to the zone name, params and weight from a placement entry, and forwards play,
 * availability and hide requests to that unit for this zone.
 */
package com.aldelia.plugin;

import com.aldelia.reflect.AdUnit;
import com.aldelia.reflect.AdUnitAvailabilityObserver;

public class PlacementAdUnit implements AdUnitAvailabilityObserver{

    protected final AdUnit _unit;
    protected final String _zone_place_location;
    protected final JSON _params;
    protected boolean _ad_available;

    public PlacementAdUnit(AdUnit unit, JSON config) {
        _unit = unit;
        _zone_place_location = config.get("name").getStringValue();
        _params = config.get("params");
        // A missing weight becomes -1, which keeps the unit out of weighted selection because
        // those checks need weight > 0.
        if (config.get("weight") != JSON.EmptyJSON) {
            weight = config.get("weight").getIntValue();
        } else {
            weight = -1;
        }

        dynamicWeight = weight;
        // Registers this object with the unit, so the unit holds a reference to it.
        _unit.observeAvailability(this);
    }

    public String getId () {
        return _unit.getId();
    }

    public String getZone() { return _zone_place_location; }

    public JSON getParams () {
        return _params;
    }

    public int weight;
    public int dynamicWeight;

    public boolean playAd () {
        return _unit.play(_zone_place_location, _params);
    }

    boolean canPlay () {
        return _unit.available(_zone_place_location);
    }

    public void hide () {
        _unit.hide(_zone_place_location);
    }

    @Override
    public void onAdAvailable(AdUnit unit, boolean available, String zone_or_location) {
        // Keeps the flag from the unit's latest report, whichever zone that report names.
        _ad_available =  available;
    }
}
