/*
 * Turns a permission request result into one code for PermissionTask: 1 when every requested
 * permission is granted, -1 when any is denied forever, and 0 for plain denials.
 */
package com.renberia.app.module;

import androidx.annotation.NonNull;

import com.dravavio.tool.utils.PermissionUtils;

import java.util.List;

public class PermissionCallback implements PermissionUtils.ResultCallback {

    private final PermissionTask task;

    private final List requestedPermissions;

    public PermissionCallback(PermissionTask task, List requestedPermissions) {
        this.task = task;
        this.requestedPermissions = requestedPermissions;
    }

    @Override
    public void onGranted(@NonNull List<String> granted) {
        dispatchResult(1, granted);
    }

    @Override
    public void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied) {
        // A permanent denial wins over plain denials when both are reported.
        if (deniedForever.size() > 0) {
            dispatchResult(-1, deniedForever);
        } else {
            dispatchResult(0, denied);
        }
    }

    public void dispatchResult(int event, List<String> activePermissions) {
        if (event == 1) {
            // 授权结果只在所有请求的权限都通过时回传
            if (activePermissions.size() == requestedPermissions.size()) {
                task.complete(1);
            }
        } else {
            task.complete(event);
        }
    }
}
