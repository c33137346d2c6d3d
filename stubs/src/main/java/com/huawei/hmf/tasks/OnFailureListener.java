// Stand-in for Huawei HMF Tasks (not the real SDK): the failure callback of a Task.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
