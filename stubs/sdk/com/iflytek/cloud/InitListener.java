/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): InitListener, told once an engine made by
 * SpeechRecognizer, SpeechSynthesizer or VoiceWakeuper is ready (code 0).
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
