/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): RecognizerListener, the callbacks of
 * SpeechRecognizer.startListening (called on the main thread).
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);

    void onError(SpeechError error);
}
