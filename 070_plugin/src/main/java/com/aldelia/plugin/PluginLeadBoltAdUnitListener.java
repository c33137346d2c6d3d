/*
 * Turns AppTracker module callbacks into engine notifications. Each callback packs its arguments
 * into a PluginLeadBoltEvent on the calling thread, then on the GL thread reports to the owning ad
 * unit and emits the event as "PluginLeadBoltEvent" through NativeBridge. Cached becomes an
 * availability notice; loaded, clicked, closed and failed map to LOADED, CLICKED, AD_ENDED and
 * LOAD_FAILED; media finished maps to REWARD_ENDED.
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.AdActionType;

public class PluginLeadBoltAdUnitListener extends AldeLiaLeadBoltListener {

	/**
	 * Receives every result; PluginLeadBolt passes itself here.
	 */
	private AbstractAdUnit _unit;
	
	public PluginLeadBoltAdUnitListener(AbstractAdUnit unit) {
		_unit = unit;
	}
	
	@Override
	public void onMediaFinished(final boolean view) {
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
	public void onModuleCached(final String placement) {
		final PluginLeadBoltEvent event = new PluginLeadBoltEvent(PluginLeadBoltEvent.EventType.onModuleCached, placement, "", false);
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Only caching reports availability (true); no callback here reports false.
				_unit.notifyAvailability(true, event.getPlacement());
				NativeBridge.emit("PluginLeadBoltEvent", event);
			}
		});
	}
	
	@Override
	public void onModuleClicked(final String placement) {
		final PluginLeadBoltEvent event = new PluginLeadBoltEvent(PluginLeadBoltEvent.EventType.onModuleClicked, placement, "", false);
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_unit.notifyPlayAdResult(event.getPlacement(), AdActionType.CLICKED, null);
				NativeBridge.emit("PluginLeadBoltEvent", event);
			}
		});
	}
	
	@Override
	public void onModuleClosed(final String placement) {
		final PluginLeadBoltEvent event = new PluginLeadBoltEvent(PluginLeadBoltEvent.EventType.onModuleClosed, placement, "", false);
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_unit.notifyPlayAdResult(event.getPlacement(), AdActionType.AD_ENDED, null);
				NativeBridge.emit("PluginLeadBoltEvent", event);
			}
		});
	}
	
	@Override
	public void onModuleFailed(final String placement, final String error, final boolean cache) {
		final PluginLeadBoltEvent event = new PluginLeadBoltEvent(PluginLeadBoltEvent.EventType.onModuleFailed, placement, error, cache);
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_unit.notifyPlayAdResult(event.getPlacement(), AdActionType.LOAD_FAILED, event.getError());
				NativeBridge.emit("PluginLeadBoltEvent", event);
			}
		});
	}
	
	@Override
	public void onModuleLoaded(final String placement) {
		final PluginLeadBoltEvent event = new PluginLeadBoltEvent(PluginLeadBoltEvent.EventType.onModuleLoaded, placement, "", false);
		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_unit.notifyPlayAdResult(event.getPlacement(), AdActionType.LOADED, null);
				NativeBridge.emit("PluginLeadBoltEvent", event);
			}
		});
	}
	
}
