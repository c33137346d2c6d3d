// Stand-in for Phunware Location Messaging (not the real SDK): the answer to one request.
package com.phunware.locationmessaging;

public interface Callback<T> {
    void onSuccess(T data);

    void onFailed(Throwable e);
}
