/*
 * Receives the pay-page setting fetched for a single work and chooses which Runnable to post to
 * the UI thread. BindBookRunnable is posted when a setting came back, ShowBookFallbackRunnable
 * when the setting is null, and ShowBookErrorRunnable when the request failed. The dialog and
 * product given at construction are public so those Runnables can reach them.
 */
package com.renberia.app.module.pay.fragment;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.StoryProduct;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.PayPageConfig;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.utils.ThreadUtils;

/**
 * 作品支付信息回调
 */
public class BookPayCallback extends RequestCallback<PayPageConfig> {
    public final PayDesDialog dialog;
    public final StoryProduct product;

    public BookPayCallback(PayDesDialog dialog, StoryProduct product) {
        this.dialog = dialog;
        this.product = product;
    }

    @Override
    public void onSuccess(PayPageConfig result) {
        // A null activity means the fragment is no longer attached, so nothing is posted and its
        // views are left alone; onError checks the same way.
        if (dialog.getActivity() == null) return;

        if (result.getPayPageSetting() == null) {
            // 若 payPageSetting 为空，走 fallback 路径
            ThreadUtils.runOnUiThread(new ShowBookFallbackRunnable(this));
            return;
        }

        ThreadUtils.runOnUiThread(new BindBookRunnable(this, result));
    }

    @Override
    public void onError(QiWuError error) {
        if (dialog.getActivity() == null) return;
        ThreadUtils.runOnUiThread(new ShowBookErrorRunnable(this));
    }
}
