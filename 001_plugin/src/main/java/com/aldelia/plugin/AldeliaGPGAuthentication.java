/*
 * Signs the player in to Google Play Games through one GoogleApiClient and reports each connection
 * change to native code as an NBEvent on the GPGAuthentication channel. signIn either connects or
 * reports an existing connection again. The client's callbacks and the sign-in screen's result all
 * end in onState, the only path out to NativeBridge. A failure that has a resolution is not
 * reported at once: its screen is started, and the result, arriving in onActivityResult, either
 * connects again or reports the error. onDestroy disconnects the client.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.JNICallable;

/**
 * Google Play Games sign-in. The GPG plug-ins look it up by its JNI name in their nativeInit, so the
 * engine loads it first. Its client carries the games API and the Drive app folder that saved games use.
 */
public class AldeliaGPGAuthentication extends AldeliaGPGBase implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Channel name passed to NativeBridge.emit for every connection state this class sends.
     */
    public static final String NB_PLUGIN_AUTHENTICATION = "GPGAuthentication";

    /**
     * type is GPS_CONNECTED, GPS_DISCONNECTED or GPS_CONNECTION_ERROR. error_code is the connection
     * error, the sign-in screen's result code, or the cause of a suspension.
     */
    public static class NBEvent {
        public int type;
        public int error_code;

        public NBEvent(int type, int error_code) {
            this.type = type;
            this.error_code = error_code;
        }
    }

    /**
     * Built once in the constructor. Callers of getAPI receive this same client, so they share its
     * connection state.
     */
    private final GoogleApiClient mClient;

    public AldeliaGPGAuthentication(Context ctx) {
        super(ctx);
        mClient = new GoogleApiClient.Builder(ctx)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
                .build();
    }

    @Override
    public boolean isConnected() {
        return mClient.isConnected();
    }

    public GoogleApiClient getAPI() {
        return mClient;
    }

    /**
     * Connects; when the player must still pick an account, the sign-in screen is started and its
     * result comes back through onActivityResult. A client already connected reports GPS_CONNECTED again.
     */
    @JNICallable
    public void signIn() {
        if (mClient.isConnected()) {
            // The null hint is harmless because onConnected ignores it. The event is sent
            // synchronously, with no new connection attempt.
            onConnected(null);
        } else {
            mClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        onState(AldeliaGPGContants.GPS_CONNECTED, 0);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        onState(AldeliaGPGContants.GPS_DISCONNECTED, cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            // SIGN_IN_REQUIRED gets its own request code so the two cases can be told apart,
            // although onActivityResult handles both codes the same way.
            int requestCode = result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ? AldeliaGPGContants.RC_SIGN_IN : AldeliaGPGContants.RC_RESOLVE;
            try {
                result.startResolutionForResult((Activity) AldeLia.getContext(), requestCode);
                // Returns without emitting, because the outcome is reported later from
                // onActivityResult. If the intent cannot be sent, control falls through and
                // reports GPS_CONNECTION_ERROR with the connection's error code.
                return;
            } catch (IntentSender.SendIntentException e) {
                AldeliaLog.e(GPG_TAG, "Sign-in resolution failed.", e);
            }
        }
        // Reached when there is no resolution or starting it failed. error_code is
        // ConnectionResult's own code.
        onState(AldeliaGPGContants.GPS_CONNECTION_ERROR, result.getErrorCode());
    }

    /**
     * Claims only the sign-in results: an accepted one connects again, any other reports GPS_CONNECTION_ERROR.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != AldeliaGPGContants.RC_SIGN_IN && requestCode != AldeliaGPGContants.RC_RESOLVE) {
            // Returning false leaves request codes that are not this class's to other listeners.
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            mClient.connect();
        } else {
            // Here error_code is the Activity result code, e.g. RESULT_CANCELED (0) when the
            // player backs out of the screen.
            onState(AldeliaGPGContants.GPS_CONNECTION_ERROR, resultCode);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        mClient.disconnect();
    }

    protected void onState(int type, int error_code) {
        // NBEvent has only public fields, so NativeBridge writes it as
        // {"error_code":...,"type":...}, with the keys in sorted order.
        NativeBridge.emit(NB_PLUGIN_AUTHENTICATION, new NBEvent(type, error_code));
    }
}
