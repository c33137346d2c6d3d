// Stand-in for Twitter Kit 3 (not the real SDK): the REST API, as far as the plug-in uses it.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {
    private final StatusesService statusesService;

    TwitterApiClient(SessionManager<TwitterSession> sessionManager) {
        statusesService = new StatusesService(sessionManager);
    }

    public StatusesService getStatusesService() {
        return statusesService;
    }
}
