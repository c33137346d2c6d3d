// Stand-in for Twitter Kit 3 (not the real SDK): the SDK's log level.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    /**
     * The level is ignored in this stub; Twitter Kit's logger uses it to decide what to log.
     */
    public DefaultLogger(int logLevel) {
    }
}
