/*
 * Subclasses supply getId, identify and play, and call the notify methods when their network
 * reports something. Each notify method walks the registered observers in order and adds the
 * unit's id, or passes the unit itself for availability. configure only stores the block, so a
 * subclass can read _adunit_config only after configure has run. The lifecycle and caching members
 * are empty, so a unit overrides only what its network needs.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;

import com.aldelia.reflect.AdActionType;
import com.aldelia.reflect.AdUnit;
import com.aldelia.reflect.AdUnitAvailabilityObserver;
import com.aldelia.reflect.AdUnitObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of every ad unit: keeps the context, the config and the observers, and hands a unit's
 * results to them under the unit's id. Members a unit leaves out do nothing.
 */
public abstract class AbstractAdUnit implements AdUnit {
    protected Context _context;
    protected JSON _adunit_config;
    /**
     * Copy-on-write lists, so an observer can be added while a notify loop is running; the loop
     * keeps walking the list as it was when it began.
     */
    protected List<AdUnitObserver> _observers = new CopyOnWriteArrayList<AdUnitObserver>();
    protected List<AdUnitAvailabilityObserver> _availability_listeners = new CopyOnWriteArrayList<AdUnitAvailabilityObserver>();

    public AbstractAdUnit(Context context) {
        _context = context;
    }

    public void configure(JSON config) {
        _adunit_config = config;
    }

    /**
     * Registering the same observer twice is ignored, so it is never told one result twice;
     * sameness is the observer's equals.
     */
    public void observe(AdUnitObserver observer) {
        if (!_observers.contains(observer))
            _observers.add(observer);
    }

    public void observeAvailability(AdUnitAvailabilityObserver observer) {
        if (!_availability_listeners.contains(observer))
            _availability_listeners.add(observer);
    }

    public void notifyPlayAdResult(String zone, AdActionType action, Object extras) {
        // getId is called once per observer, and its value is what lets one observer shared by
        // several units tell which unit sent the result.
        for (AdUnitObserver o : _observers)
            o.onPlayAdResult(getId(), zone, action, extras);
    }

    public void notifyRewardResult(String zone, float amount, boolean succeed) {
        for (AdUnitObserver o : _observers)
            o.onRewardResult(getId(), zone, amount, succeed);
    }

    /**
     * The listener gets the AdUnit object itself rather than its id.
     */
    public void notifyAvailability(boolean available, String zone) {
        for (AdUnitAvailabilityObserver l : _availability_listeners)
            l.onAdAvailable(this, available, zone);
    }

    /**
     * Reports no ad for any zone unless a subclass overrides it.
     */
    public boolean available(String zone) {
        return false;
    }

    public void hide(String zone) {
    }

    public void cache(String zone) {
    }

    public void cacheControl(JSON opts) {
    }

    public void setUserId(String user) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
