/*
 * Opens a screen with an Uber ride request button and triggers it straight away. onCreate builds a
 * session configuration and checks it with validateConfig. It then wraps the configuration in a
 * server-token session, attaches ride parameters naming a product along with that session to the
 * button from the layout, and calls performClick as if the user had tapped it.
 */
package com.rensatia.android.dextrlite.ad;

import android.app.Activity;
import android.os.Bundle;

import com.rensatia.android.dextr.R;
import com.uber.sdk.android.core.utils.Preconditions;
import com.uber.sdk.android.rides.RideParameters;
import com.uber.sdk.android.rides.RideRequestButton;
import com.uber.sdk.rides.client.ServerTokenSession;
import com.uber.sdk.rides.client.SessionConfiguration;

public class UberRideRequestActivity extends Activity {
    private RideRequestButton rideButton;
    private SessionConfiguration sessionConfig;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_uber_ride_request);

        sessionConfig = new SessionConfiguration.Builder()
                .setRedirectUri("")
                .setClientId("YOUR_CLIENT_ID")
                .setServerToken("YOUR_SERVER_TOKEN")
                .build();

        // Runs before the session is built, so a bad configuration throws out of onCreate and the
        // button is never set up.
        validateConfig(sessionConfig);

        ServerTokenSession client = new ServerTokenSession(sessionConfig);

        RideParameters rideParameters = new RideParameters.Builder()
                .setProductId("a1111c8c-c720-46c3-8534-2fcdd730040d")
                .build();

        // The layout must contain a RideRequestButton with this id; otherwise the cast or the
        // calls below fail.
        rideButton = (RideRequestButton) findViewById(R.id.uber_button_black);
        rideButton.setRideParameters(rideParameters);
        rideButton.setSession(client);
        // The parameters and session are attached before the programmatic click, so the button
        // acts on them.
        rideButton.performClick();
    }

    /**
     * Null-checks the configuration and each of its three values, then rejects any value that
     * equals its matching fixed text. The first failing check throws, with a message that names
     * the field.
     */
    private void validateConfig(SessionConfiguration sessionConfig) {
        // The null checks come first because the checkState calls below call equals on these same
        // values.
        Preconditions.checkNotNull(sessionConfig, String.format("%s must not be null", "SessionConfiguration"));
        Preconditions.checkNotNull(sessionConfig.getClientId(), String.format("%s must not be null", "Client ID"));
        Preconditions.checkNotNull(sessionConfig.getRedirectUri(), String.format("%s must not be null", "Redirect URI"));
        Preconditions.checkNotNull(sessionConfig.getServerToken(), String.format("%s must not be null", "Server Token"));

        Preconditions.checkState(!sessionConfig.getClientId().equals("insert_your_client_id_here"),
                String.format("Please update your %s in the gradle.properties of the project before using the Uber SDK Sample app. " +
                                "For a more secure storage location, please investigate storing in your user home gradle.properties ",
                        "Client ID"));
        Preconditions.checkState(!sessionConfig.getRedirectUri().equals("insert_your_redirect_uri_here"),
                String.format("Please update your %s in the gradle.properties of the project before using the Uber SDK Sample app. " +
                                "For a more secure storage location, please investigate storing in your user home gradle.properties ",
                        "Redirect URI"));
        Preconditions.checkState(!sessionConfig.getServerToken().equals("insert_your_server_token_here"),
                String.format("Please update your %s in the gradle.properties of the project before using the Uber SDK Sample app. " +
                                "For a more secure storage location, please investigate storing in your user home gradle.properties ",
                        "Server Token"));
    }
}
