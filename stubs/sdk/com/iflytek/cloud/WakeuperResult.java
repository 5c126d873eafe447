/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): WakeuperResult, the JSON of one wake-up
 * as VoiceWakeuper builds it ({sst, id, score, bos, eos}).
 */
package com.iflytek.cloud;

public class WakeuperResult {
    private final String json;

    WakeuperResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
