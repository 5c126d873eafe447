/*
 * Posted by BookPayCallback.onError; it fills the dialog from the product held by the callback
 * through showBookInfo.
 */
package com.renberia.app.module.pay.fragment;

public class ShowBookErrorRunnable implements Runnable {
    public final BookPayCallback callback;

    public ShowBookErrorRunnable(BookPayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // 服务器请求失败也降级到本地展示
        callback.dialog.showBookInfo(callback.product);
    }
}
