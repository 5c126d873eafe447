/*
 * Stand-in for the vivo push SDK (com.vivo.push.sdk): the receiver base the app's ViVoPushReceiver
 * extends. No vivo push server sends it anything, so onReceive does nothing.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Empty in this stub; the vivo SDK's receiver hands incoming pushes to its callback methods.
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
