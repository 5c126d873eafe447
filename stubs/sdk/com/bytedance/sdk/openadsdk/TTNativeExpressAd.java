/*
 * Stand-in for the Pangle (CSJ) ad SDK: TTNativeExpressAd, a template (express) feed ad.
 * render() posts onRenderSuccess with a placeholder row ("Ad" and "Close" on a solid background,
 * width as accepted by the AdSlot or 360 dp, height a quarter of it), then onAdShow once the row has a
 * parent; getExpressAdView() gives that row. Tapping "Ad" calls onAdClicked; tapping "Close" calls
 * the dislike callback's onSelected (or shows the custom dislike dialog). Nothing is called after destroy().
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.dislike.TTDislikeDialogAbstract;

import com.renberia.stubsdk.PlaceholderAd;

public class TTNativeExpressAd {
    private final Context context;
    private final float width;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private TTDislikeDialogAbstract dislikeDialog;
    private boolean destroyed;
    private View expressView;

    TTNativeExpressAd(Context context, float width) {
        this.context = context;
        this.width = width > 0 ? width : 360f;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo();
    }

    public View getExpressAdView() {
        return expressView;
    }

    public void render() {
        main.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            LinearLayout view = PlaceholderAd.view(context, false, "Close",
                    v -> {
                        if (!destroyed) {
                            listener.onAdClicked((View) v.getParent(), 1);
                        }
                    },
                    v -> onClose());
            expressView = view;
            listener.onRenderSuccess(view, width, width / 4);
            main.post(() -> {
                if (!destroyed && view.getParent() != null) {
                    listener.onAdShow(view, 1);
                }
            });
        });
    }

    private void onClose() {
        if (dislikeCallback != null) {
            // Close calls onSelected at once with position 0 and shows no dialog, and the activity
            // given to setDislikeCallback is never used. In the Pangle SDK, that activity hosts a
            // dislike dialog, and onSelected receives the reason chosen there.
            dislikeCallback.onSelected(0, "Close", false);
        } else if (dislikeDialog != null) {
            dislikeDialog.show();
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public interface AdInteractionListener {
        void onAdDismiss();

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
