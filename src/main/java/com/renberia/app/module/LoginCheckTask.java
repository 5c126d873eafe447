/*
 * A one-shot task whose result is the anonymous login outcome. Starting it requests the login with
 * a LoginCallback, which completes the task with true or false.
 */
package com.renberia.app.module;

import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.tool.threadknife.getting.SingleGetting;

public class LoginCheckTask extends SingleGetting<Boolean> {

    private final AwaitLaunchActivity activity;

    public LoginCheckTask(AwaitLaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        QiWuServiceClient.getInstance().loginAnonymously(new LoginCallback(this));
    }
}
