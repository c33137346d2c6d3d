package com.aldelia.plugin;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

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
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(content.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            AldeliaLog.e(TAG, "signature check failed: " + e);
            return false;
        }
    }
}
