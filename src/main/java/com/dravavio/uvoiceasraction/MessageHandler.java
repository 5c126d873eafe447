/*
 * Routes each parsed server message to the task's listener. Final text and no-speech vad messages
 * end the task through tryCancel, so each reports only if the entry was still present and at most
 * one of them fires; partial text and speech begin or end pass through only while the entry
 * exists.
 */
package com.dravavio.uvoiceasraction;

import java.util.concurrent.atomic.AtomicBoolean;

public class MessageHandler implements SocketManager.TextListener {

    //属性
    private final RecognitionTask recognitionTask;
    private final AtomicBoolean ended;

    //构造方法
    public MessageHandler(RecognitionTask recognitionTask, AtomicBoolean ended) {
        this.recognitionTask = recognitionTask;
        this.ended = ended;
    }

    //收到文本消息
    @Override
    public void onMessage(String key, String message) {
        AsrClient.RecognitionResult result = AsrClient.RecognitionResult.parse(message);
        if (result.hasText()) {
            if (result.isFinalResult()) {
                // Set before tryCancel so that, once the send loop is interrupted, run skips
                // req_stop.
                ended.set(true);
                if (recognitionTask.tryCancel()) {
                    recognitionTask.listener.onFinal(result.getText());
                }
            } else {
                if (recognitionTask.asrClient.getTasks().containsKey(recognitionTask.requestId)) {
                    recognitionTask.listener.onPartial(result.getText());
                }
            }
        } else if (result.isVoiceActivity() && "no_speech".equals(result.status)) {
            // ended stays false here, so run still sends req_stop after its loop exits.
            if (recognitionTask.tryCancel()) {
                recognitionTask.listener.onError("未检测到人声", -1);
            }
        } else if (result.isVoiceActivity() && recognitionTask.asrClient.getTasks().containsKey(recognitionTask.requestId)) {
            // The other vad statuses mark where the server heard speech begin and end.
            if ("speech_begin".equals(result.status)) {
                recognitionTask.listener.onSpeechBegin();
            } else if ("speech_end".equals(result.status)) {
                recognitionTask.listener.onSpeechEnd();
            }
        }
    }
}
