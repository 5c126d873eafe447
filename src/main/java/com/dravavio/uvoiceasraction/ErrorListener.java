/*
 * Handles a close of the registered socket: marks the task ended so run skips req_stop, and if its
 * entry remains, reports onError with the close reason, or a default text when null.
 */
package com.dravavio.uvoiceasraction;

import java.util.concurrent.atomic.AtomicBoolean;

public class ErrorListener implements SocketManager.CloseListener {

    //属性
    private final RecognitionTask recognitionTask;
    private final AtomicBoolean ended;

    //构造方法
    public ErrorListener(RecognitionTask recognitionTask, AtomicBoolean ended) {
        this.recognitionTask = recognitionTask;
        this.ended = ended;
    }

    //连接关闭回调
    @Override
    public void onClose(String key, String reason, int code) {
        ended.set(true);
        if (recognitionTask.tryCancel()) {
            recognitionTask.listener.onError(reason == null ? "网络异常" : reason, code);
        }
    }
}
