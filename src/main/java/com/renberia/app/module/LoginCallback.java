package com.renberia.app.module;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.renberia.app.manager.AppCodeManager;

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

    /**
     * The device is logged in; its guest user logs in next (quickLogin), answering this same
     * callback, so the task completes once the user is logged in too, and a push token that came
     * before the login is uploaded then.
     */
    @Override
    public void onSuccess(Void v) {
        if (QiWuServiceClient.getInstance().isLoggedIn()) {
            AppCodeManager.Companion.getInstance().updatePushId();
            task.complete(true);
        } else {
            QiWuServiceClient.getInstance().quickLogin(this);
        }
    }
}
