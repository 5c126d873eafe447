/*
 * Stand-in for the vivo push SDK (com.vivo.push): PushClient. There is no vivo push server: turning
 * push on makes a registration id on this device (once per process) and reports state 0; turning it
 * off reports state 0 too. getRegId() is null until push was turned on. Listeners run on the main
 * thread.
 */
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {
    private static PushClient instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile String regId;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    /**
     * This never throws. The vivo SDK throws VivoPushException when its setup check fails.
     */
    public void initialize() throws VivoPushException {
    }

    public void turnOnPush(final IPushActionListener listener) {
        synchronized (this) {
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        main.post(() -> listener.onStateChanged(0));
    }

    public void turnOffPush(final IPushActionListener listener) {
        main.post(() -> listener.onStateChanged(0));
    }

    public String getRegId() {
        return regId;
    }
}
