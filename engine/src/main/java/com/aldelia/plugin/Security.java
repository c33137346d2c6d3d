/*
 * verifyPurchase runs verify and turns its outcome into exactly one listener call, passing back
 * the Purchase the listener was built with. verify decodes the key into an RSA PublicKey, then
 * checks the decoded signature over the data's UTF-8 bytes.
 */
package com.aldelia.plugin;

import android.util.Base64;

import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a store's purchase signature: SHA1withRSA of the purchase JSON, under the app's base64
 * RSA public key (X.509), as Google Play signs it.
 */
public class Security {
    /** Told whether the purchase it was made for passed the check. */
    public static abstract class VerificationListener {
        /**
         * Carried through the check so that each callback receives the purchase it was made for.
         */
        private final Purchase purchase;

        public VerificationListener(Purchase purchase) {
            this.purchase = purchase;
        }

        public abstract void onSignatureVerificationFailed(Purchase purchase, String error);

        public abstract void onSignatureVerificationSuccess(Purchase purchase);
    }

    public static void verifyPurchase(String base64PublicKey, String signedData, String signature,
                                      VerificationListener listener) {
        boolean ok;
        try {
            ok = verify("SHA1withRSA", base64PublicKey, signedData, signature);
        } catch (Exception e) {
            listener.onSignatureVerificationFailed(listener.purchase, e.toString());
            return;
        }
        if (ok) {
            listener.onSignatureVerificationSuccess(listener.purchase);
        } else {
            listener.onSignatureVerificationFailed(listener.purchase, "signature does not match");
        }
    }

    /** Whether signature (base64) signs data, by the given algorithm, under the base64 X.509 RSA key. */
    static boolean verify(String algorithm, String base64PublicKey, String data, String signature) throws GeneralSecurityException {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        Signature check = Signature.getInstance(algorithm);
        check.initVerify(key);
        check.update(data.getBytes(StandardCharsets.UTF_8));
        // A well-formed signature that does not match returns false rather than throwing, and
        // verifyPurchase reports that as a mismatch.
        return check.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
