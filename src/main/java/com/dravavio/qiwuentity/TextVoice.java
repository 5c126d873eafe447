/*
 * Serializable pairing of display text with the URL of its voice audio; both are null until set.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

public class TextVoice implements Serializable{

    private String text;

    private String voiceUrl;

    public String getText() {
        return text;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

}
