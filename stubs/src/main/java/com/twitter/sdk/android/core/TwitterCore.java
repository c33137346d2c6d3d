// Stand-in for Twitter Kit 3 (not the real SDK): holds the signed-in session and the API client.
package com.twitter.sdk.android.core;

public class TwitterCore {
    static TwitterCore instance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    /**
     * One client serves every session here; Twitter Kit builds one per active session.
     */
    private final TwitterApiClient apiClient = new TwitterApiClient(sessionManager);

    public static TwitterCore getInstance() {
        if (null == instance) {
            throw new IllegalStateException("Twitter.initialize has not been called");
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public TwitterApiClient getApiClient() {
        return apiClient;
    }
}
