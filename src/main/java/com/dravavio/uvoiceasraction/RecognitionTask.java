/*
 * Runs one recognition request on the AsrClient executor thread: it connects the socket keyed by
 * sessionKey if not open, installs its ErrorListener and MessageHandler, sends req_start, streams
 * audio slices from the shared buffer until interrupted, then sends req_stop unless the server
 * already ended the request. tryRemove and tryCancel take the entry out of the tasks map under its
 * lock and report whether it was there, so only the caller that wins reports an end to the
 * listener.
 */
package com.dravavio.uvoiceasraction;

import com.dravavio.qiwuservice.QiWuServiceClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 语音识别任务
 */
public class RecognitionTask implements Runnable {

    //属性
    public final AsrClient asrClient;
    public final String sessionKey;
    public final AsrClient.RecognitionListener listener;
    public final String requestId;

    //构造方法
    public RecognitionTask(AsrClient asrClient, String sessionKey, AsrClient.RecognitionListener listener, String requestId) {
        this.asrClient = asrClient;
        this.sessionKey = sessionKey;
        this.listener = listener;
        this.requestId = requestId;
    }

    //移除自身
    private boolean tryRemove() {
        synchronized(asrClient.getTasks()) {
            if (asrClient.getTasks().containsKey(requestId)) {
                asrClient.getTasks().remove(requestId);
                return true;
            } else {
                return false;
            }
        }
    }

    //取消自身
    boolean tryCancel() {
        synchronized(asrClient.getTasks()) {
            if (asrClient.getTasks().containsKey(requestId)) {
                // cancel(true) on its own Future interrupts the executor thread, which is how a
                // result or close seen on the socket thread ends the send loop.
                asrClient.getTasks().remove(requestId).cancel(true);
                return true;
            } else {
                return false;
            }
        }
    }

    //具体任务内容
    @Override
    public void run() {
        //设置参数
        String wantUrl = sessionKey;
        Map wantParams = new HashMap();
        // These parameters reach the query string only when a new connection is made; an already
        // open socket keeps the ones it was opened with.
        wantParams.put("cid", QiWuServiceClient.getInstance().getDeviceSerial());
        wantParams.put("sid", System.currentTimeMillis());
        wantParams.put("samplerate", 16000);
        wantParams.put("vad", 2);
        wantParams.put("encode", 0);
        wantParams.put("format", 1);
        //未连接
        if (!asrClient.getSocketManager().isOpen(wantUrl)) {
            //连接操作，等待连接结果
            try {
                // The returned Boolean is not used; whether the socket opened is checked again
                // below with isOpen.
                new ConnectStep(this, wantUrl, wantParams).await().booleanValue();
            } catch (InterruptedException e) {
                e.printStackTrace();
                asrClient.getSocketManager().close(wantUrl);
            }
        }
        //已连接
        if (asrClient.getSocketManager().isOpen(wantUrl)) {
            //设置关闭监听器
            AtomicBoolean ended = new AtomicBoolean(false);
            // SocketManager keeps one listener of each kind, so each run replaces the previous
            // task's.
            asrClient.getSocketManager().setSessionListener(new ErrorListener(this, ended));
            //设置消息监听器
            asrClient.getSocketManager().setTextListener(new MessageHandler(this, ended));
            //设置端运行状态
            asrClient.getRunning().set(true);
            //发送请求
            asrClient.getSocketManager().sendText(wantUrl, "req_start", new StartCallback(this));
            //循环发送数据，直到任务被中断
            while (true) {
                //读取
                try {
                    //进行音频分割
                    int sliceSize = 320 * 8;
                    byte[] nextSlice = new byte[sliceSize];
                    // The loop leaves only when read throws InterruptedException; len is passed on
                    // as the byte count to send.
                    int len = asrClient.getAudioBuffer().read(nextSlice, 0, sliceSize);
                    //发送数据
                    asrClient.getSocketManager().sendBytesRange(wantUrl, nextSlice, 0, len, new SendCallback(this));

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            //发送停止请求
            if (!ended.get()) {
                asrClient.getSocketManager().sendText(wantUrl, "req_stop", new StopCallback(this));
            }
            //设置端运行状态
            asrClient.getRunning().set(false);
            //数据队列清空
            asrClient.getAudioBuffer().clear();
        }
        //异常
        else {
            //语音识别连接失败
            if (tryRemove()) {
                listener.onError("连接失败", -1);
            }
        }
    }
}
