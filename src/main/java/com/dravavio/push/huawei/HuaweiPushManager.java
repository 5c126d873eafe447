/*
 * HMS-based push backend. Construction starts a background token fetch, startPush turns push on
 * and stores the callback, and handleIntent forwards a work-opening payload from intent extras.
 * The token and callback are shared fields, so the token reaches the callback only if startPush
 * ran before the fetch finished; otherwise only getToken2 returns it.
 */
package com.dravavio.push.huawei;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dravavio.push.PushKeys;
import com.dravavio.push.PushMessage;
import com.dravavio.push.PushProvider;
import com.dravavio.tool.utils.AppContextHolder;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ThreadUtils;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;

public class HuaweiPushManager implements PushProvider {
    private static final String TAG = "HuaWeiPushManager";
    /**
     * Stays null until the background fetch succeeds.
     */
    private String token;
    private PushCallback callback;

    public HuaweiPushManager() {
        initPush();
    }

    private void initPush() {
        Log.i(TAG, "init");
        HmsInstanceId.getInstance(AppContextHolder.getContext());
        // getToken returns the token synchronously, so it runs on the ThreadUtils executor instead
        // of the constructing thread.
        ThreadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "execute");
                    String appId = "YOUR_HUAWEI_APP_ID";
                    String tag = "HCM";
                    token = HmsInstanceId.getInstance(AppContextHolder.getContext()).getToken(appId, tag);
                    if (callback != null) {
                        callback.onMessage(new PushMessage(PushKeys.TOKEN_KEY, token));
                    }
                    Log.i(TAG, "get token:" + token);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "get token:" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void stopPush() {
        // The outcome is only logged; the callback stays set, so handleIntent still forwards
        // payloads afterwards.
        HmsMessaging.getInstance(AppContextHolder.getContext()).turnOffPush().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    LogUtils2.log(TAG, "turnOffPush Complete");
                } else {
                    LogUtils2.log(TAG, "turnOffPush  failed: cause =" + task.getException().getMessage());
                }
            }
        });
    }

    @Override
    public String getToken2() {
        // Null before the fetch completes or after it fails.
        return token;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Logs the HMS push ids, using -1 when no notify id is present; a null intent is only
        // logged.
        if (intent != null) {
            LogUtils2.log(TAG, "receive data from push, msgId = " + intent.getStringExtra("_push_msgId")
                    + ", cmd = " + intent.getStringExtra("_push_cmd_type")
                    + ", notifyId = " + intent.getIntExtra("_push_notifyId", -1));
        } else {
            LogUtils2.log(TAG, "intent = null");
            return;
        }

        //透传消息
        Bundle data = intent.getExtras();
        if (data == null) {
            return;
        }
        String result = data.getString(PushKeys.OPEN_WORKS_KEY);
        LogUtils2.log(TAG,"openWords： " + result);
        // Forwarded only when the value is non-empty and startPush has already stored a callback.
        if (!TextUtils.isEmpty(result) && callback != null) {
            callback.onMessage(new PushMessage(PushKeys.OPEN_WORKS_KEY, result));
        }
    }

    @Override
    public void startPush(PushCallback callback) {
        // Stored before turnOnPush, so messages reach it even if enabling push fails; that result
        // is only logged.
        this.callback = callback;
        HmsMessaging.getInstance(AppContextHolder.getContext()).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    LogUtils2.log(TAG, "turnOnPush Complete");
                } else {
                    LogUtils2.log(TAG, "turnOnPush failed: cause=" + task.getException().getMessage());
                }
            }
        });
    }
}
