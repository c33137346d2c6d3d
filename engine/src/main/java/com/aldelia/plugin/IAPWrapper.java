/*
 * Each store callback maps its outcome to a code and passes its data as strings to emit. emit
 * builds the event on the caller's thread and posts the NativeBridge call to the GL thread's
 * single queue, so events reach native code in the order they were posted.
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one sink of every store result. Each result reaches the engine on the GL thread as an event
 * on the "IAP" channel: {"event":name,"plugin":the store's class (or ""),"code":n,"fields":[...]},
 * codes 0 ok, 1 fail, 2 cancel, 3 restored, 4 timeout.
 */
public class IAPWrapper {
    public static final String CHANNEL = "IAP";

    private static void emit(String event, InterfaceIAP from, int code, String... fields) {
        // LinkedHashMap keeps the keys in the order they were put, so every event lists event,
        // plugin, code and fields in that order.
        final Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("event", event);
        // Events not tied to one store instance pass null and get an empty plugin name.
        e.put("plugin", from == null ? "" : from.getClass().getSimpleName());
        e.put("code", code);
        // The varargs array is stored as it is, and a null field stays null inside it.
        e.put("fields", fields);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(CHANNEL, e);
            }
        });
    }

    public static void onInitialized(boolean success) {
        // Carries only the code, 0 on success and 1 on failure, and no fields.
        emit("onInitialized", null, success ? 0 : 1);
    }

    /** products: a JSON array of {id, title, desc, price, currencyCode, ...}. */
    public static void onRequestResult(InterfaceIAP from, int code, String msg, String products) {
        emit("onRequestResult", from, code, msg, products);
    }

    /** fields: the SKU or a message, then what the store adds (receipt, or JSON, signature, order id). */
    public static void onPayResult(InterfaceIAP from, int code, String... fields) {
        emit("onPayResult", from, code, fields);
    }

    public static void onRestoreComplete(boolean success, String msg) {
        emit("onRestoreComplete", null, success ? 0 : 1, msg);
    }

    /** msg is empty when the consume succeeded, else the store's error. */
    public static void onConsumed(String sku, String originalJson, String signature, String orderId, String msg) {
        // The code comes from msg alone: null or empty gives 0, any text gives 1, and msg is sent
        // as the last field either way.
        emit("onConsumed", null, msg == null || msg.isEmpty() ? 0 : 1, sku, originalJson, signature, orderId, msg);
    }

    /** json: {"purchaseHistory":[...]}. */
    public static void onPurchaseHistory(String json) {
        emit("onPurchaseHistory", null, 0, json);
    }
}
