/*
 * Both callbacks carry the sending unit's id and the zone, so one observer can serve several
 * units.
 */
package com.aldelia.reflect;

/**
 * Receives the results of an ad unit, with the id of the unit that sent them.
 */
public interface AdUnitObserver {
    void onPlayAdResult(String adUnitId, String zone, AdActionType action, Object extras);

    void onRewardResult(String adUnitId, String zone, float amount, boolean succeed);
}
