/*
 * Stand-in for the Huawei HMS push SDK (com.huawei.hms.aaid): HmsInstanceId. There is no HMS server:
 * getToken returns a registration token made once on this device (for the process), whatever app id
 * and scope it is given.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import java.util.UUID;

public class HmsInstanceId {
    private static HmsInstanceId instance;
    private String token;

    private HmsInstanceId() {
    }

    public static synchronized HmsInstanceId getInstance(Context context) {
        if (instance == null) {
            instance = new HmsInstanceId();
        }
        return instance;
    }

    /**
     * Real HMS getToken blocks on a network call and throws ApiException; this one returns at
     * once.
     */
    public synchronized String getToken(String appId, String scope) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
