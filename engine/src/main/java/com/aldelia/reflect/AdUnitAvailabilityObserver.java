/*
 * Receives the unit object itself and the zone whose state changed.
 */
package com.aldelia.reflect;

/**
 * Told when a zone of an ad unit gets or loses an ad.
 */
public interface AdUnitAvailabilityObserver {
    void onAdAvailable(AdUnit unit, boolean available, String zone);
}
