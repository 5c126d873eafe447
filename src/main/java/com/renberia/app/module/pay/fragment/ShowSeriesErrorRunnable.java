/*
 * Posted by SeriesPayCallback.onError; it fills the dialog and its price options from the held
 * order through showSeriesInfo.
 */
package com.renberia.app.module.pay.fragment;

public class ShowSeriesErrorRunnable implements Runnable {
    public final SeriesPayCallback callback;

    public ShowSeriesErrorRunnable(SeriesPayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // 服务器请求失败也降级到本地展示
        callback.dialog.showSeriesInfo(callback.order);
    }
}
