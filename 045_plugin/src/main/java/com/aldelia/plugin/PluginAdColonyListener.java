/*
 * Receives interstitial, banner and reward callbacks for a zone and routes each one down one of
 * two paths, chosen by whether an ad unit was supplied at construction. With a unit, the callback
 * is translated into an AdActionType or a reward result and handed to that unit directly. Without
 * one, it is wrapped in a PluginAdColonyEvent and emitted through NativeBridge from the GL thread.
 * The IAP, expiring and left-application callbacks have no unit counterpart, so they are dropped
 * when a unit is attached.
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.AdActionType;

public class PluginAdColonyListener{
    /**
     * Set once by the constructor and never reassigned, so the same path is taken for every
     * callback this listener receives.
     */
    private AbstractAdUnit m_unit;
    /**
     * Package-private, so only classes in com.aldelia.plugin can create a listener; passing null
     * is accepted and selects the emit path.
     */
    PluginAdColonyListener(AbstractAdUnit unit) {
        m_unit = unit;
    }

    /**
     * With a unit the reward goes to its observers; without one it is emitted.
     */
    public void onAdColonyV4VCReward(final String zoneID, final String currencyName, final int amount, final boolean success) {
        if (null == m_unit) {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.Reward, zoneID);
            e.setStr1(currencyName);
            e.setValue1(amount);
            // The event has only integer slots, so success travels as value2: true becomes 1 and
            // false becomes 0.
            e.setValue2(success ? 1 : 0);
            postEvent(e);
        } else {
            // The currency name is not passed on this path; only the zone, amount and success flag
            // reach the unit.
            m_unit.notifyRewardResult(zoneID, amount, success);
        }
    }


    public void onInterstitialRequestFilled(final String zoneID){
        if(null != m_unit) {
            // Every call to the unit in this class passes null as the third argument.
            m_unit.notifyPlayAdResult(zoneID, AdActionType.LOADED, null);
        } else {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.InterstitialRequestFilled, zoneID);
            postEvent(e);
        }
    }

    public void onInterstitialRequestNotFilled(final String zonedID){
        if(null != m_unit) {
            m_unit.notifyPlayAdResult(zonedID, AdActionType.LOAD_FAILED, null);
        } else {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.InterstitialRequestNotFilled, zonedID);
            postEvent(e);
        }
    }

    public void onInterstitialOpened(final String zoneID){
        if(null != m_unit) {
            m_unit.notifyPlayAdResult(zoneID, AdActionType.AD_STARTED, null);
        } else {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.InterstitialOpened, zoneID);
            postEvent(e);
        }
    }

    public void onInterstitialClosed(final String zoneID){
        if(null != m_unit) {
            m_unit.notifyPlayAdResult(zoneID, AdActionType.AD_ENDED, null);
        } else {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.InterstitialClosed, zoneID);
            postEvent(e);
        }
    }

    /**
     * The product id goes into str1 and the engagement type into value1 unchanged; with a unit
     * attached this method does nothing.
     */
    public void onInterstitialIAPEvent(final String zoneID, final String productId, final int engagement_type){
        if (null == m_unit) {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.InterstitialIAPEvent, zoneID);
            e.setStr1(productId);
            e.setValue1(engagement_type);
            postEvent(e);
        }
    }

    /**
     * With a unit attached, an expiring notice is discarded rather than forwarded.
     */
    public void onInterstitialExpiring(final String zoneID){
        if (null == m_unit) {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.InterstitialExpiring, zoneID);
            postEvent(e);
        }
    }

    /**
     * With a unit attached, this callback is discarded rather than forwarded.
     */
    public void onInterstitialLeftApplication(final String zoneID){
        if (null == m_unit) {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.InterstitialLeftApplication, zoneID);
            postEvent(e);
        }
    }

    public void onInterstitialClicked(final String zoneID){
        if(null != m_unit) {
            m_unit.notifyPlayAdResult(zoneID, AdActionType.CLICKED, null);
        } else {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.InterstitialClicked, zoneID);
            postEvent(e);
        }
    }

    /**
     * Banner callbacks map to the same action types as interstitial ones, so the unit receives
     * identical actions for both and only the zone id differs.
     */
    public void onBannerRequestFilled(final String zoneID){
        if(null != m_unit) {
            m_unit.notifyPlayAdResult(zoneID, AdActionType.LOADED, null);
        } else {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.BannerRequestFilled, zoneID);
            postEvent(e);
        }
    }

    public void onBannerRequestNotFilled(final String zoneID){
        if(null != m_unit) {
            m_unit.notifyPlayAdResult(zoneID, AdActionType.LOAD_FAILED, null);
        } else {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.BannerRequestNotFilled, zoneID);
            postEvent(e);
        }
    }

    public void onBannerOpened(final String zoneID){
        if(null != m_unit) {
            m_unit.notifyPlayAdResult(zoneID, AdActionType.AD_STARTED, null);
        } else {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.BannerOpened, zoneID);
            postEvent(e);
        }
    }

    public void onBannerClosed(final String zoneID){
        if(null != m_unit) {
            m_unit.notifyPlayAdResult(zoneID, AdActionType.AD_ENDED, null);
        } else {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.BannerClosed, zoneID);
            postEvent(e);
        }
    }

    /**
     * As with the interstitial version, nothing reaches an attached unit.
     */
    public void onBannerLeftApplication(final String zoneID){
        if (null == m_unit) {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.BannerLeftApplication, zoneID);
            postEvent(e);
        }
    }

    public void onBannerClicked(final String zoneID){
        if(null != m_unit) {
            m_unit.notifyPlayAdResult(zoneID, AdActionType.CLICKED, null);
        } else {
            PluginAdColonyEvent e = new PluginAdColonyEvent(PluginAdColonyEvent.EventType.BannerClicked, zoneID);
            postEvent(e);
        }
    }

    /**
     * Emission is handed to AldeLia.runOnGLThread rather than done inline. The Runnable holds the
     * same event object, so each caller builds a fresh event and sets every field before posting
     * it.
     */
    private void postEvent(final PluginAdColonyEvent evt) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // All event kinds share this single channel name, so the type stored inside the
                // event is what tells them apart.
                NativeBridge.emit("PluginAdColonyEvent", evt);
            }
        });
    }

}
