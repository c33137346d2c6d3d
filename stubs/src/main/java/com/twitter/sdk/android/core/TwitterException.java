// Stand-in for Twitter Kit 3 (not the real SDK): a failed login or API call.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
