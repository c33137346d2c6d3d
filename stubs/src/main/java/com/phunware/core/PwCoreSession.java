// Stand-in for Phunware Core (not the real SDK): the app's keys and this device's id.
package com.phunware.core;

import android.content.Context;

import java.util.UUID;

public class PwCoreSession {
    public enum Environment { PROD, DEV, STAGE, SANDBOX, TEST }

    private static final PwCoreSession session = new PwCoreSession();

    private String appId;
    private String accessKey;
    private String signatureKey;
    private String encryptionKey;
    private String deviceId;

    public static PwCoreSession getInstance() {
        return session;
    }

    /** Keeps the keys; the device gets its id with the first registration. */
    public synchronized void registerKeys(Context context, String appId, String accessKey, String signatureKey, String encryptionKey) {
        this.appId = appId;
        this.accessKey = accessKey;
        this.signatureKey = signatureKey;
        this.encryptionKey = encryptionKey;
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }
}
