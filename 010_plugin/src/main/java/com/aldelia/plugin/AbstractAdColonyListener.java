package com.aldelia.plugin;

import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCListener;

/**
 * Combines all of the individual adcolony listener interfaces, so that the code
 * that handles interacting with adcolony's API is centralized.
 */
public abstract class AbstractAdColonyListener implements
        AdColonyAdAvailabilityListener,
        AdColonyV4VCListener,
        AdColonyAdListener {

}
