// Stand-in for the Facebook SDK (not the real SDK): the outcome of a share.
package com.facebook.share;

public interface Sharer {
    /**
     * No getPostId() here, unlike the SDK's Result.
     */
    class Result {
    }
}
