// Stand-in for the Facebook SDK (not the real SDK): the outcome of a login or a share.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
