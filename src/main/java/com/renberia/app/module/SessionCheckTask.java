package com.renberia.app.module;

import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.tool.threadknife.getting.SingleGetting;

public class SessionCheckTask extends SingleGetting<Boolean> {

    private final AwaitLaunchActivity activity;

    public SessionCheckTask(AwaitLaunchActivity activity) {
        this.activity = activity;
    }

    /**
     * The session counts as valid when refreshing its tokens succeeds. SessionCallback supplies
     * that result.
     */
    @Override
    public void onStart() {
        QiWuServiceClient.getInstance().refreshSession(new SessionCallback(this));
    }
}
