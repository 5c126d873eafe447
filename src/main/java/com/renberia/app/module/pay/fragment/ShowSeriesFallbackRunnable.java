/*
 * Posted by SeriesPayCallback.onSuccess when the setting is null; it fills the dialog and options
 * through showSeriesInfo.
 */
package com.renberia.app.module.pay.fragment;

public class ShowSeriesFallbackRunnable implements Runnable {
    public final SeriesPayCallback callback;

    public ShowSeriesFallbackRunnable(SeriesPayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // 服务器没配就用 SkillOrder 本地数据显示
        callback.dialog.showSeriesInfo(callback.order);
    }
}
