/*
 * Receives the Boolean outcome of each audio slice send in RecognitionTask's loop and does nothing
 * with it.
 */
package com.dravavio.uvoiceasraction;

public class SendCallback implements SocketManager.Callback<Boolean> {

    //属性
    public final RecognitionTask recognitionTask;

    public SendCallback(RecognitionTask recognitionTask) {
        this.recognitionTask = recognitionTask;
    }

    //回调执行方法
    @Override
    public void accept(Boolean result) {

    }
}
