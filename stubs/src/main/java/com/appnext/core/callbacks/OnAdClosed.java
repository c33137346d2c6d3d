// Stand-in for the Appnext SDK (not the real SDK): an ad callback.
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
