/*
 * Facade over a single push backend. The constructor tries candidate provider classes in order and
 * keeps the first one that constructs, and each PushProvider call is forwarded to it. With no
 * provider, each method does nothing and getToken2 returns an empty string.
 */
package com.dravavio.push;

import android.content.Intent;

import com.dravavio.push.huawei.HuaweiPushManager;
import com.dravavio.push.vivo.ViVoPushManager;
import com.dravavio.tool.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * @describ 推送管理类
 */

public class PushManager implements PushProvider {
    private static final String TAG = "PushManager";

    public List<Class<? extends PushProvider>> providerClasses;

    /**
     * Holder-class idiom: INSTANCE is built once, on the first getInstance call, through JVM class
     * initialization.
     */
    public static class SingletonHolder {
        private static final PushManager INSTANCE = new PushManager();

        private SingletonHolder() {
        }

        public static PushManager get() {
            return INSTANCE;
        }
    }

    public static PushManager getInstance() {
        return SingletonHolder.get();
    }

    public PushProvider provider;

    public PushManager() {
        providerClasses = new ArrayList<>();
        providerClasses.add(HuaweiPushManager.class);
        providerClasses.add(ViVoPushManager.class);
        for (Class<? extends PushProvider> providerClass : providerClasses) {
            try {
                provider = providerClass.newInstance();
                break;
            } catch (Throwable e) {
                LogUtils2.log(TAG, "PushManager:" + e.getMessage());
            }
        }
    }

    @Override
    public void stopPush() {
        if (provider != null){
            provider.stopPush();
        }
    }

    @Override
    public String getToken2() {
        // A provider may itself return null, and that value passes through unchanged.
        return provider != null ? provider.getToken2() : "";
    }

    @Override
    public void handleIntent(Intent intent) {
        if (provider != null){
            provider.handleIntent(intent);
        }
    }

    @Override
    public void startPush(PushCallback callback) {
        LogUtils2.log(TAG, "startPush mIPushManger:" + provider);
        if (provider != null){
            provider.startPush(callback);
        }
    }
}
