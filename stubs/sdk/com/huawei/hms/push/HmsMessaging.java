/*
 * Stand-in for the Huawei HMS push SDK (com.huawei.hms.push): HmsMessaging. Turning push on or off
 * always succeeds (no HMS server); the returned task is finished and calls its listeners on the main
 * thread.
 */
package com.huawei.hms.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private static HmsMessaging instance;

    private HmsMessaging() {
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    /**
     * Always succeeds here; the real HMS call can fail.
     */
    public Task<Void> turnOnPush() {
        return new Done();
    }

    public Task<Void> turnOffPush() {
        return new Done();
    }

    private static final class Done extends Task<Void> {
        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public Exception getException() {
            return null;
        }

        @Override
        public Task<Void> addOnCompleteListener(final OnCompleteListener<Void> listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
            return this;
        }
    }
}
