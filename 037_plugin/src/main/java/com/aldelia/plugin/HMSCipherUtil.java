/*
 * Wraps Security.verify so that any exception it throws becomes a logged false, giving callers a
 * plain yes or no.
 */
package com.aldelia.plugin;

/**
 * Checks the signature of IAP data against the app's public key, given in base64 as in the IAP
 * config's "key".
 */
public class HMSCipherUtil {
    private static final String TAG = "HMSCipherUtil";

    /**
     * True only when signature (base64) is a SHA256withRSA signature of content by the private
     * half of publicKey. A missing or malformed value fails the check.
     */
    static boolean doCheck(String content, String signature, String publicKey) {
        try {
            return Security.verify("SHA256withRSA", publicKey, content, signature);
        } catch (Exception e) {
            // The exception's text is logged, not its stack trace.
            AldeliaLog.e(TAG, "signature check failed: " + e);
            return false;
        }
    }
}
