// Stand-in for Twitter Kit's TwitterCore: the session manager and the API client.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();
    private TwitterApiClient apiClient;

    /**
     * Works before Twitter.initialize, unlike the Kit, which throws IllegalStateException then.
     */
    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public synchronized TwitterApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new TwitterApiClient();
        }
        return apiClient;
    }
}
