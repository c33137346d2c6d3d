// Stand-in for Huawei HMF Tasks (not the real SDK): the success callback of a Task.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
