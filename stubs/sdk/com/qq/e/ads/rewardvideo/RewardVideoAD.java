/*
 * Stand-in for the Tencent GDT ad SDK: RewardVideoAD. loadAD answers on the main thread as
 * GDTAdSdk.testMode says: onADLoad then onVideoCached, or onError(AdError(-2, "no ad") / AdError(-1,
 * "test error")). showAD lays a placeholder ("Ad" on a solid background, and "Close") over the activity
 * and posts onADShow and onADExpose; "Ad" calls onADClick; "Close" removes it and calls
 * onVideoComplete, onReward (map with a fresh "transId") and onADClose.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.renberia.stubsdk.PlaceholderAd;

public class RewardVideoAD {
    private final RewardVideoADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void setNegativeFeedbackListener(NegativeFeedbackListener feedbackListener) {
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void loadAD() {
        main.post(() -> {
            if (GDTAdSdk.testMode != GDTAdSdk.FILL) {
                boolean error = GDTAdSdk.testMode == GDTAdSdk.ERROR;
                listener.onError(error ? new AdError(-1, "test error") : new AdError(-2, "no ad"));
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /**
     * Stays true after showAD and never expires here; the real SDK reports an expired ad as
     * invalid.
     */
    public boolean isValid() {
        return loaded;
    }

    public void showAD(Activity activity) {
        shown = true;
        LinearLayout box = PlaceholderAd.view(activity, true, "Close",
                v -> listener.onADClick(),
                v -> {
                    PlaceholderAd.remove(v);
                    Map<String, Object> reward = new HashMap<>();
                    reward.put("transId", UUID.randomUUID().toString());
                    listener.onVideoComplete();
                    listener.onReward(reward);
                    listener.onADClose();
                });
        activity.addContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
    }
}
