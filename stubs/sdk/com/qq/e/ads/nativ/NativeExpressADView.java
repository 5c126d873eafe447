/*
 * Stand-in for the Tencent GDT ad SDK: NativeExpressADView, an express ad that is itself the view
 * (a FrameLayout holding a placeholder row: "Ad" and "Close" on a solid background). render() posts
 * onRenderSuccess, then onADExposure once the view has a parent. Tapping "Ad" calls onADClicked;
 * tapping "Close" calls onADClosed. Nothing is called after destroy(). No price is known: getECPM()
 * is -1, and win/loss notices are dropped.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qq.e.comm.pi.AdData;

import java.util.HashMap;
import java.util.Map;

import com.renberia.stubsdk.PlaceholderAd;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout row = PlaceholderAd.view(context, false, "Close",
                v -> {
                    if (!destroyed) {
                        listener.onADClicked(this);
                    }
                },
                v -> {
                    if (!destroyed) {
                        listener.onADClosed(this);
                    }
                });
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void render() {
        main.post(() -> {
            if (destroyed) {
                return;
            }
            listener.onRenderSuccess(this);
            main.post(() -> {
                if (!destroyed && getParent() != null) {
                    listener.onADExposure(this);
                }
            });
        });
    }

    public AdData getBoundData() {
        return new AdData() {
            @Override
            public String getTitle() {
                return "Ad";
            }

            @Override
            public String getDesc() {
                return "";
            }

            @Override
            public int getAdPatternType() {
                return 1;
            }

            @Override
            public String getECPMLevel() {
                return "";
            }

            @Override
            public int getECPM() {
                return -1;
            }

            @Override
            public int getVideoDuration() {
                return 0;
            }

            @Override
            public Map<String, Object> getExtraInfo() {
                return new HashMap<>();
            }
        };
    }

    public int getECPM() {
        return -1;
    }

    public void sendWinNotification(Map<String, Object> info) {
    }

    public void sendLossNotification(Map<String, Object> info) {
    }

    public void destroy() {
        destroyed = true;
    }
}
