// Stand-in for Twitter Kit 3 (not the real SDK): an answer and the response that carried it.
package com.twitter.sdk.android.core;

public class Result<T> {
    /**
     * Twitter Kit's Result also holds the Response; this stub keeps only the data.
     */
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
