package com.aldelia.plugin;

import java.util.Map;

/**
 * An in-app purchase plug-in as the engine drives it. Stores name their entry point either
 * init or initIAP; the engine calls initIAP, which reaches init unless the store overrides it.
 * Results go to IAPWrapper.
 */
public interface InterfaceIAP {
    default void initStore(String storeName) {
    }

    default void init(Map<String, String> info, String products) {
    }

    default void initIAP(Map<String, String> info, String products) {
        init(info, products);
    }

    void requestProducts();

    void purchase(String nameOrSku, int type);

    void restorePurchase();

    String getVersion();

    default void setDebug(boolean debug) {
    }

    default String getInitializedErrMsg() {
        return "";
    }

    default void enableUserSideVerification(boolean enable) {
    }

    default boolean isAutoConsume() {
        return false;
    }

    default void setAutoConsume(boolean enable) {
    }

    default void consumeProduct(String nameOrSku) {
    }

    default void getPurchaseHistory() {
    }

    default void setDeveloperPayload(String payload) {
    }

    default void setDeveloperId(String id) {
    }

    default void setObfuscatedAccountId(String id) {
    }

    default void setObfuscatedProfileId(String id) {
    }
}
