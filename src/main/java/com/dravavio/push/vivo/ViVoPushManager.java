/*
 * Adapts the vivo push SDK to the PushProvider contract, fetching PushClient from
 * AppContextHolder's context on every call. The constructor initializes the client. startPush
 * stores the callback, waits one second on a ThreadUtils executor thread, then turns push on and
 * reports a "token" PushMessage. handleIntent forwards one string extra to that same callback, so
 * nothing is delivered until startPush has run. stopPush turns push off and only logs the
 * resulting state code.
 */
package com.dravavio.push.vivo;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dravavio.push.PushMessage;
import com.dravavio.push.PushProvider;
import com.dravavio.tool.utils.AppContextHolder;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ThreadUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

/**
 * ViVo推送支持
 */
public class ViVoPushManager implements PushProvider {

    private final static String TAG = "ViVoPushManager";
    /**
     * Set inside the turnOnPush callback, which may run on another thread; volatile makes the
     * written value visible across threads.
     */
    private volatile String regId;
    /**
     * Assigned only by startPush, so it is null before then and handleIntent drops its message.
     */
    private PushCallback listener;

    public ViVoPushManager() {
        initPushClient();
    }

    private void initPushClient() {
        // VivoPushException is caught and printed here, so constructing the manager never fails
        // because of it.
        try {
            PushClient.getInstance(AppContextHolder.getContext()).initialize();
        } catch (VivoPushException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPush() {
        // Nothing is notified when push turns off; the state code is only logged.
        PushClient.getInstance(AppContextHolder.getContext()).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int i) {
                LogUtils2.log(TAG, "startPush -onStateChanged: " + i);
            }
        });
    }

    @Override
    public String getToken2() {
        // Reads the id straight from PushClient rather than the regId field, so the result does
        // not depend on startPush's callback having fired.
        return PushClient.getInstance(AppContextHolder.getContext()).getRegId();
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            // The same key is used for the lookup and as the PushMessage type; a missing or empty
            // extra produces no message.
            String openWords = intent.getStringExtra("打开作品");
            LogUtils2.log(TAG, "openWords： " + openWords);
            if (!TextUtils.isEmpty(openWords)) {
                if (listener != null) {
                    listener.onMessage(new PushMessage("打开作品", openWords));
                }
            }
        }
    }

    @Override
    public void startPush(PushCallback callback) {
        listener = callback;
        LogUtils2.log(TAG, "startPush turnOnPush");
        // The callback is stored before this task is queued, so the SDK result can reach it. The
        // task runs off the caller's thread and sleeps a fixed 1000 ms before turning push on.
        ThreadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1000);
                PushClient.getInstance(AppContextHolder.getContext()).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int i) {
                        regId = PushClient.getInstance(AppContextHolder.getContext()).getRegId();
                        LogUtils2.log("startPush -onStateChanged: " + i + "  regId:" + regId);
                        String token = regId;
                        // If the registration id is null or empty, the state code is sent as text
                        // instead. For example, state 0 with no id gives token "0".
                        if (TextUtils.isEmpty(regId)) {
                            token = "" + i;
                        }
                        if (listener != null) {
                            listener.onMessage(new PushMessage("token", token));
                        }
                    }
                });
            }
        });
    }
}
