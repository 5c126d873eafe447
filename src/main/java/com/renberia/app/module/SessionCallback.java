/*
 * Completes a SessionCheckTask with true when the session refresh succeeds, and with false for
 * every error, including USER_TOKEN_INVALID. The caller therefore sees only valid or not valid.
 */
package com.renberia.app.module;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuservice.RequestCallback;

public class SessionCallback extends RequestCallback<Void> {

    private final SessionCheckTask task;

    public SessionCallback(SessionCheckTask task) {
        this.task = task;
    }

    @Override
    public void onError(QiWuError error) {
        if ("USER_TOKEN_INVALID".equals(error.getCode())) {
            task.complete(false);
        } else {
            task.complete(false);
        }
    }

    @Override
    public void onSuccess(Void v) {
        task.complete(true);
    }
}
