/*
 * A store must write only requestProducts, purchase, restorePurchase and getVersion. These return
 * nothing; each outcome goes to the matching IAPWrapper method, tagged with the store instance.
 */
package com.aldelia.plugin;

import java.util.Map;

/**
 * An in-app purchase plug-in as the engine drives it. Stores name their entry point either
 * init or initIAP, and only some take initStore or setDebug, so those are defaults that do nothing.
 * Results go to IAPWrapper.
 */
public interface InterfaceIAP {
    default void initStore(String storeName) {
    }

    default void init(Map<String, String> info, String products) {
    }

    default void initIAP(Map<String, String> info, String products) {
    }

    void requestProducts();

    void purchase(String nameOrSku, int type);

    void restorePurchase();

    String getVersion();

    default void setDebug(boolean debug) {
    }
}
