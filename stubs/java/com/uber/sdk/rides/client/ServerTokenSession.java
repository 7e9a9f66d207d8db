// Stand-in for the Uber Rides SDK's ServerTokenSession: a session authorised by the app's server token.
package com.uber.sdk.rides.client;

public class ServerTokenSession {
    private final SessionConfiguration configuration;

    public ServerTokenSession(SessionConfiguration configuration) {
        this.configuration = configuration;
    }
}
