package com.rensatia.android.dextrlite.server;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Gets a callback from Firebase whenever the instance ID token changes.
 */
public class DextrFirebaseInstanceIDService extends FirebaseInstanceIdService {

    public static String logTag = "DextrFbInstIDService";

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // The token goes to sendRegistrationToServer, which is empty, so a refreshed token is
        // never sent anywhere.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Receives the refreshed token; nothing is done with it.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
