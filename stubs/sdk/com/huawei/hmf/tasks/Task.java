/*
 * Stand-in for the Huawei HMS tasks SDK (com.huawei.hmf.tasks): Task, an asynchronous result. The
 * stand-in HmsMessaging supplies the finished tasks.
 */
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
