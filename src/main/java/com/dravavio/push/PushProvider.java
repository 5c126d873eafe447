/*
 * Contract for a push backend; startPush registers the callback that receives PushMessage token
 * and payload events.
 */
package com.dravavio.push;

import android.content.Intent;

public interface PushProvider {

    void stopPush();

    String getToken2();

    void handleIntent(Intent intent);

    void startPush(PushCallback callback);

    interface PushCallback {
        void onMessage(PushMessage message);
    }
}
