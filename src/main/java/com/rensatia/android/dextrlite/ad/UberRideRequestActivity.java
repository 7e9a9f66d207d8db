package com.rensatia.android.dextrlite.ad;

import android.app.Activity;
import android.os.Bundle;

import com.rensatia.android.dextr.R;
import com.uber.sdk.android.core.b.c;
import com.uber.sdk.android.rides.RideParameters;
import com.uber.sdk.android.rides.RideRequestButton;
import com.uber.sdk.rides.client.SessionConfiguration;

public class UberRideRequestActivity extends Activity {
    private RideRequestButton rideButton;
    private SessionConfiguration sessionConfig;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because the button is looked up in it below.
        setContentView(R.layout.activity_uber_ride_request);

        sessionConfig = new SessionConfiguration.a_2()
                .c("")
                .a("YOUR_CLIENT_ID")
                .b("YOUR_SERVER_TOKEN")
                .a();

        // The configuration is checked before any client or button is built from it.
        validateConfig(sessionConfig);

        com.uber.sdk.rides.client.b_2 client = new com.uber.sdk.rides.client.b_2(sessionConfig);

        RideParameters rideParameters = new RideParameters.a_2()
                .a("a1111c8c-c720-46c3-8534-2fcdd730040d")
                .a();

        rideButton = (RideRequestButton) findViewById(R.id.uber_button_black);
        rideButton.a(rideParameters);
        rideButton.a(client);
        // The click is triggered here in code, after both the parameters and the client are
        // attached, so the request starts without a tap.
        rideButton.performClick();
    }

    private void validateConfig(SessionConfiguration sessionConfig) {
        c.a(sessionConfig, String.format("%s must not be null", "SessionConfiguration"));
        c.a(sessionConfig.a(), String.format("%s must not be null", "Client ID"));
        c.a(sessionConfig.c(), String.format("%s must not be null", "Redirect URI"));
        c.a(sessionConfig.b(), String.format("%s must not be null", "Server Token"));

        c.a(!sessionConfig.a().equals("insert_your_client_id_here"),
                String.format("Please update your %s in the gradle.properties of the project before using the Uber SDK Sample app. " +
                                "For a more secure storage location, please investigate storing in your user home gradle.properties ",
                        "Client ID"));
        c.a(!sessionConfig.c().equals("insert_your_redirect_uri_here"),
                String.format("Please update your %s in the gradle.properties of the project before using the Uber SDK Sample app. " +
                                "For a more secure storage location, please investigate storing in your user home gradle.properties ",
                        "Redirect URI"));
        c.a(!sessionConfig.b().equals("insert_your_server_token_here"),
                String.format("Please update your %s in the gradle.properties of the project before using the Uber SDK Sample app. " +
                                "For a more secure storage location, please investigate storing in your user home gradle.properties ",
                        "Server Token"));
    }
}
