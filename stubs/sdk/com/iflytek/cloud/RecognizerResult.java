/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): RecognizerResult, one JSON part of a
 * recognition result as SpeechRecognizer builds it.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
