/*
 * Receives the pay-page setting fetched for a series and chooses which Runnable to post to the UI
 * thread. BindSeriesRunnable is posted when a setting came back, ShowSeriesFallbackRunnable when
 * it is null, and ShowSeriesErrorRunnable when the request failed. The dialog and SkillOrder it
 * holds are public so those Runnables can reach them.
 */
package com.renberia.app.module.pay.fragment;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.SkillOrder;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.PayPageConfig;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.utils.ThreadUtils;

/**
 * 系列支付信息回调
 */
public class SeriesPayCallback extends RequestCallback<PayPageConfig> {
    public final PayDesDialog dialog;
    public final SkillOrder order;

    public SeriesPayCallback(PayDesDialog dialog, SkillOrder order) {
        this.dialog = dialog;
        this.order = order;
    }

    @Override
    public void onSuccess(PayPageConfig result) {
        // A null activity means the fragment is detached, so nothing is posted and no view is
        // touched; onError makes the same check.
        if (dialog.getActivity() == null) return;

        if (result.getPayPageSetting() == null) {
            // 若 payPageSetting 为空，走 fallback 路径
            ThreadUtils.runOnUiThread(new ShowSeriesFallbackRunnable(this));
            return;
        }

        ThreadUtils.runOnUiThread(new BindSeriesRunnable(this, result));
    }

    @Override
    public void onError(QiWuError error) {
        if (dialog.getActivity() == null) return;
        ThreadUtils.runOnUiThread(new ShowSeriesErrorRunnable(this));
    }
}
