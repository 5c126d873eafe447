/*
 * Stand-in for the Umeng push SDK (com.umeng.message): PushAgent. Used instead of the served
 * com.umeng.umsdk:push 6.0.1, which lacks setup() and the UPushRegisterCallback register(). There is
 * no push server: register() hands out a device token made on this device (fails if setup() was not
 * called with an app key), on the main thread. The handlers are kept; no message ever reaches them.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushRegisterCallback;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private static String appKey;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String deviceToken;
    private String resourcePackageName;
    private int displayNotificationNumber;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent() {
    }

    public static void setup(Context context, String key, String secret) {
        appKey = key;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setResourcePackageName(String name) {
        resourcePackageName = name;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void register(final UPushRegisterCallback callback) {
        final String key = appKey;
        synchronized (this) {
            if (key != null && deviceToken == null) {
                deviceToken = UUID.randomUUID().toString().replace("-", "");
            }
        }
        main.post(() -> {
            if (key == null || key.isEmpty()) {
                callback.onFailure("-1", "PushAgent.setup was not called with an app key");
            } else {
                callback.onSuccess(deviceToken);
            }
        });
    }
}
