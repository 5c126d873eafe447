/*
 * Stand-in for the Huawei HMS tasks SDK (com.huawei.hmf.tasks): the listener of a finished Task.
 */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
