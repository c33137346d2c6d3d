// Stand-in for Twitter Kit 3 (not the real SDK): a session's token and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;

    /**
     * There is no secret here, unlike Twitter Kit's token, which holds one.
     */
    public TwitterAuthToken(String token) {
        this.token = token;
    }
}
