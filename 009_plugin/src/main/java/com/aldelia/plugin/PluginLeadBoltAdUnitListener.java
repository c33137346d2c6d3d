/*
 * Receives LeadBolt module callbacks and relays each one twice: as a notification to the ad unit
 * and as a PluginLeadBoltEvent emitted to native code under the name PluginLeadBoltEvent.
 * Placement names from the SDK are turned back into engine ad keys with keyFor before the event is
 * built, so both the notification and the event carry the engine's key. Each callback maps to one
 * AdActionType, and onModuleCached also reports availability.
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.AdActionType;

/**
 * Turns LeadBolt callbacks into AldeLia ad-unit notifications and PluginLeadBoltEvent emits. Each
 * event is built on the callback thread and handed to the GL thread. There, the unit is notified
 * before the event is emitted.
 */
public class PluginLeadBoltAdUnitListener extends AldeLiaLeadBoltListener {

    /**
     * The unit must be a PluginLeadBolt, because every callback except onMediaFinished casts it to
     * call keyFor; any other AbstractAdUnit would throw ClassCastException there.
     */
    public PluginLeadBoltAdUnitListener(AbstractAdUnit unit) {
        _unit = unit;
    }

    @Override
    public void onMediaFinished(boolean view) {
        // The SDK gives no placement here, so the key and the error are empty and the view flag
        // rides in the cache slot, where getView reads it back; REWARD_ENDED is reported whether
        // view is true or false.
        final PluginLeadBoltEvent event = new PluginLeadBoltEvent(PluginLeadBoltEvent.EventType.onMediaFinished, "", "", view);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                _unit.notifyPlayAdResult("", AdActionType.REWARD_ENDED, null);
                NativeBridge.emit("PluginLeadBoltEvent", event);
            }
        });
    }

    @Override
    public void onModuleCached(String placement) {
        // Availability is reported before LOADED, and both use the translated key carried by the
        // event.
        final PluginLeadBoltEvent event = new PluginLeadBoltEvent(PluginLeadBoltEvent.EventType.onModuleCached, ((PluginLeadBolt) _unit).keyFor(placement), "", false);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                _unit.notifyAvailability(true, event.getPlacement());
                _unit.notifyPlayAdResult(event.getPlacement(), AdActionType.LOADED, null);
                NativeBridge.emit("PluginLeadBoltEvent", event);
            }
        });
    }

    @Override
    public void onModuleClicked(String placement) {
        final PluginLeadBoltEvent event = new PluginLeadBoltEvent(PluginLeadBoltEvent.EventType.onModuleClicked, ((PluginLeadBolt) _unit).keyFor(placement), "", false);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                _unit.notifyPlayAdResult(event.getPlacement(), AdActionType.CLICKED, null);
                NativeBridge.emit("PluginLeadBoltEvent", event);
            }
        });
    }

    @Override
    public void onModuleClosed(String placement) {
        final PluginLeadBoltEvent event = new PluginLeadBoltEvent(PluginLeadBoltEvent.EventType.onModuleClosed, ((PluginLeadBolt) _unit).keyFor(placement), "", false);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                _unit.notifyPlayAdResult(event.getPlacement(), AdActionType.AD_ENDED, null);
                NativeBridge.emit("PluginLeadBoltEvent", event);
            }
        });
    }

    @Override
    public void onModuleFailed(String placement, String error, boolean cache) {
        // The SDK error string goes to the unit with LOAD_FAILED and also into the event; only the
        // event keeps the cache flag.
        final PluginLeadBoltEvent event = new PluginLeadBoltEvent(PluginLeadBoltEvent.EventType.onModuleFailed, ((PluginLeadBolt) _unit).keyFor(placement), error, cache);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                _unit.notifyPlayAdResult(event.getPlacement(), AdActionType.LOAD_FAILED, event.getError());
                NativeBridge.emit("PluginLeadBoltEvent", event);
            }
        });
    }

    @Override
    public void onModuleLoaded(String placement) {
        // A loaded module is reported to the unit as AD_STARTED, not LOADED; only onModuleCached
        // reports LOADED.
        final PluginLeadBoltEvent event = new PluginLeadBoltEvent(PluginLeadBoltEvent.EventType.onModuleLoaded, ((PluginLeadBolt) _unit).keyFor(placement), "", false);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                _unit.notifyPlayAdResult(event.getPlacement(), AdActionType.AD_STARTED, null);
                NativeBridge.emit("PluginLeadBoltEvent", event);
            }
        });
    }

    private AbstractAdUnit _unit;
}
