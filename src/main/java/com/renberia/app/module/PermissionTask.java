/*
 * A one-shot task that requests the PHONE, MICROPHONE and LOCATION entries and completes with the
 * code that PermissionCallback derives from the answer.
 */
package com.renberia.app.module;

import com.dravavio.tool.threadknife.getting.SingleGetting;
import com.dravavio.tool.utils.PermissionUtils;
import com.dravavio.tool.utils.SetUtils;

import java.util.List;

public class PermissionTask extends SingleGetting<Integer> {

    private final AwaitLaunchActivity activity;

    public PermissionTask(AwaitLaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        List permissions = SetUtils.asList(new String[]{
                "PHONE",
                "MICROPHONE",
                "LOCATION"
        });

        // The same list goes to the callback, so it can compare the granted count with the
        // requested count.
        PermissionUtils.permission((String[]) permissions.toArray(new String[]{}))
                .callback(new PermissionCallback(PermissionTask.this, permissions))
                .request();
    }
}
