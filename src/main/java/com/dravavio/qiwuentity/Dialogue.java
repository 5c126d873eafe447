/*
 * Serializable piece of story dialogue with display text, voice data, voice URL, speaker type and
 * speaker name. It is built either with the five-argument constructor or empty and then filled by
 * setters.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

public class Dialogue implements Serializable {

    /**
     * The four speaker type strings; this class never checks speakerType against them.
     */
    public static String SPEAKER_SYSTEM = "System";
    public static String SPEAKER_NPC = "NPC";
    public static String SPEAKER_USER = "User";
    public static String SPEAKER_BRIEF = "Brief";

    // 剧情显示文本段（可以直接显示在终端，同时一定会有声音一起播放）
    private String text;
    // 剧情语音段（用于发起播放语音）
    private String textVoiceData;
    // 剧情语音地址（只有当前需要播放的剧情段才会下发套剧情语音地址，应该优先使用）
    private String textVoiceUrl;
    // 剧情说话角色（包括尝试脚本、NPC、用户）
    private String speakerType;
    // 若为NPC角色，则角色名称
    private String speakerInfo;

    /**
     * Arguments come in field order: text, voice data, voice URL, speaker type, speaker name. All
     * are Strings, so swapping two still compiles.
     */
    public Dialogue(String text, String textVoiceData, String textVoiceUrl, String speakerType,
                    String speakerInfo) {
        super();
        this.text = text;
        this.textVoiceData = textVoiceData;
        this.textVoiceUrl = textVoiceUrl;
        this.speakerType = speakerType;
        this.speakerInfo = speakerInfo;
    }

    /**
     * Leaves every field null, for setter-based filling.
     */
    public Dialogue() {

    }

    public String getSpeakerInfo() {
        return speakerInfo;
    }

    public String getSpeakerType() {
        return speakerType;
    }

    public String getText() {
        return text;
    }

    public String getTextVoiceData() {
        return textVoiceData;
    }

    public String getTextVoiceUrl() {
        return textVoiceUrl;
    }

    public void setSpeakerInfo(String speakerInfo) {
        this.speakerInfo = speakerInfo;
    }

    public void setSpeakerType(String speakerType) {
        this.speakerType = speakerType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextVoiceData(String textVoiceData) {
        this.textVoiceData = textVoiceData;
    }

    public void setTextVoiceUrl(String textVoiceUrl) {
        this.textVoiceUrl = textVoiceUrl;
    }

    @Override
    public String toString() {
        // Quotes every field, so null values appear as 'null'.
        return "Dialogue{" +
                "text='" + text + '\'' +
                ", textVoiceData='" + textVoiceData + '\'' +
                ", textVoiceUrl='" + textVoiceUrl + '\'' +
                ", speakerType='" + speakerType + '\'' +
                ", speakerInfo='" + speakerInfo + '\'' +
                '}';
    }
}
