/*
 * Stand-in for the Tencent GDT ad SDK: NativeUnifiedAD, the self-rendered ad loader. loadData answers
 * on the main thread as GDTAdSdk.testMode says: count NativeUnifiedADData (at least 1), an empty list,
 * or onNoAD(AdError(-1, "test error")).
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final NativeADUnifiedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    public void loadData(int count) {
        main.post(() -> {
            if (GDTAdSdk.testMode == GDTAdSdk.ERROR) {
                listener.onNoAD(new AdError(-1, "test error"));
                return;
            }
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; GDTAdSdk.testMode == GDTAdSdk.FILL && i < Math.max(1, count); i++) {
                ads.add(new NativeUnifiedADData());
            }
            listener.onADLoaded(ads);
        });
    }
}
