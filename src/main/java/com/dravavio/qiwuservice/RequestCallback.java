/*
 * Generic callback; subclasses handle either a typed response or a QiWuError.
 */
package com.dravavio.qiwuservice;

import com.dravavio.qiwuentity.QiWuError;

public abstract class RequestCallback<T> {
    public abstract void onSuccess(T response);
    public abstract void onError(QiWuError error);
}
