package com.renberia.app.module;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuservice.RequestCallback;

/**
 * Maps the anonymous login result onto the task: success completes with true, any error with
 * false.
 */
public class LoginCallback extends RequestCallback<Void> {

    private final LoginCheckTask task;

    public LoginCallback(LoginCheckTask task) {
        this.task = task;
    }

    @Override
    public void onError(QiWuError error) {
        task.complete(false);
    }

    @Override
    public void onSuccess(Void v) {
        task.complete(true);
    }
}
