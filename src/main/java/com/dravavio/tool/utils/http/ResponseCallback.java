/*
 * Receives each request's outcome on the pool thread: onSuccess for 2xx, onFailure otherwise, and
 * onCancel on interrupt.
 */
package com.dravavio.tool.utils.http;

public abstract class ResponseCallback {
    public abstract void onSuccess(HttpResponse response) throws Exception;

    public abstract void onFailure(Exception e, int code);

    public abstract void onCancel();
}
