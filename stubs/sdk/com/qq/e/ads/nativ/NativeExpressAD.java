/*
 * Stand-in for the Tencent GDT ad SDK: NativeExpressAD, the express (template) ad loader, with its
 * listener. loadAD answers on the main thread as GDTAdSdk.testMode says: count NativeExpressADView
 * (at least 1), an empty list, or onNoAD(AdError(-1, "test error")).
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    private final Context context;
    private final NativeExpressADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * adSize is ignored here; the real SDK sizes the template ad by it.
     */
    public NativeExpressAD(Context context, ADSize adSize, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAD(int count, LoadAdParams params) {
        main.post(() -> {
            if (GDTAdSdk.testMode == GDTAdSdk.ERROR) {
                listener.onNoAD(new AdError(-1, "test error"));
                return;
            }
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; GDTAdSdk.testMode == GDTAdSdk.FILL && i < Math.max(1, count); i++) {
                views.add(new NativeExpressADView(context, listener));
            }
            listener.onADLoaded(views);
        });
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError adError);

        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);
    }
}
