/*
 * Stand-in for the Umeng push SDK (com.umeng.message): UmengMessageHandler, which the app subclasses.
 * With no push server no message arrives, so the base methods do nothing (getNotification gives none).
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage message) {
    }

    public void dealWithNotificationMessage(Context context, UMessage message) {
    }

    public Notification getNotification(Context context, UMessage message) {
        return null;
    }
}
