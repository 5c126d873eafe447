/*
 * Stand-in for the Taobao ACCS SDK (com.taobao.accs), the channel under Umeng push: AccsClientConfig.
 * getContext() gives the app context that the stand-in PushAgent hands over (setContext, called only by
 * that stand-in); null until PushAgent.setup or getInstance ran.
 */
package com.taobao.accs;

import android.content.Context;

public class AccsClientConfig {
    private static volatile Context context;

    private AccsClientConfig() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
