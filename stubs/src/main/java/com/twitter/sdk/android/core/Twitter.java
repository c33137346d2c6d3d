// Stand-in for Twitter Kit 3 (not the real SDK): starts the kit afresh, with no signed-in session.
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
        TwitterCore.instance = new TwitterCore();
    }
}
