// Stand-in for the Uber Rides SDK's SessionConfiguration: the app's client id, server token and redirect URI.
package com.uber.sdk.rides.client;

public class SessionConfiguration {
    private final String clientId, serverToken, redirectUri;

    private SessionConfiguration(Builder builder) {
        clientId = builder.clientId;
        serverToken = builder.serverToken;
        redirectUri = builder.redirectUri;
    }

    public String getClientId() {
        return clientId;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public static class Builder {
        private String clientId, serverToken, redirectUri;

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setServerToken(String serverToken) {
            this.serverToken = serverToken;
            return this;
        }

        public Builder setRedirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        /**
         * Builds without a client id, where the SDK's build throws NullPointerException if none is
         * set.
         */
        public SessionConfiguration build() {
            return new SessionConfiguration(this);
        }
    }
}
