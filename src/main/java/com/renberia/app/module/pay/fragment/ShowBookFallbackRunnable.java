/*
 * Posted by BookPayCallback.onSuccess when the setting is null; it fills the dialog through
 * showBookInfo.
 */
package com.renberia.app.module.pay.fragment;

public class ShowBookFallbackRunnable implements Runnable {
    public final BookPayCallback callback;

    public ShowBookFallbackRunnable(BookPayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // 服务器没配就用 StoryProduct 本地数据显示
        callback.dialog.showBookInfo(callback.product);
    }
}
