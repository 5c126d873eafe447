/*
 * Asks SocketManager to open the socket for sessionKey with no extra headers and params as the
 * query string, routing the outcome through ConnectCallback into this step's complete.
 */
package com.dravavio.uvoiceasraction;

import java.util.HashMap;
import java.util.Map;

/**
 * 连接过程
 */
public class ConnectStep extends BlockingCall<Boolean> {

    //属性
    public final RecognitionTask recognitionTask;
    public final String sessionKey;
    public final Map params;

    //构造方法
    public ConnectStep(RecognitionTask recognitionTask, String sessionKey, Map params) {
        this.recognitionTask = recognitionTask;
        this.sessionKey = sessionKey;
        this.params = params;
    }

    //序列异步操作
    @Override
    public void execute() {
        recognitionTask.asrClient.getSocketManager().connect(sessionKey, new HashMap(), params, new ConnectCallback(this));
    }
}
