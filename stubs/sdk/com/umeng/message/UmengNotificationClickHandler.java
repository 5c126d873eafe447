/*
 * Stand-in for the Umeng push SDK (com.umeng.message): UmengNotificationClickHandler, which the app
 * subclasses. launchApp starts the app's launcher activity; openActivity and dismissNotification do
 * nothing (no push server sends notifications here).
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void launchApp(Context context, UMessage message) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void openActivity(Context context, UMessage message) {
    }

    public void dismissNotification(Context context, UMessage message) {
    }
}
