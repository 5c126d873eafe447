/*
 * Defines the string names of the audio modules and of the commands and on-prefixed event names
 * each one uses: playback, recording, recognition, synthesis, understanding and wakeup. Module
 * names are in the *_MODULE fields, and the other fields are grouped under the module they follow.
 */
package com.dravavio.define;

public class ActionNames
{
    /**
     * 音频播放
     */
    public static String AUDIO_PLAY_MODULE = "AudioPlay";
    /**
     * These fields are public static but not final, so any code can reassign them at run time, and
     * readers see the last value stored.
     */
    public static String PLAYER_SET_URL = "setUrl";
    public static String PLAYER_START_ACTION = "start";
    public static String PLAYER_PAUSE = "pause";
    public static String PLAYER_STOP_ACTION = "stop";
    public static String PLAYER_SEEK_TO = "seekTo";
    public static String ON_PLAY_BEGIN = "onPlayBegin";
    public static String ON_PREPARED = "onPrepared";
    public static String ON_STATE_CHANGED = "onStateChanged";
    public static String ON_PLAYING = "onPlaying";
    public static String ON_BUFFERING = "onBuffering";
    public static String ON_READY = "onReady";
    public static String ON_BUFFERING_PROGRESS = "onBufferingProgress";
    public static String ON_PLAYING_PROGRESS = "onPlayingProgress";
    public static String ON_PLAY_COMPLETE = "onPlayComplete";
    public static String ON_ERROR = "onError";
    /**
     * PLAYER_START and PLAYER_STOP hold the same strings as PLAYER_START_ACTION and
     * PLAYER_STOP_ACTION, so the two pairs cannot be told apart by value.
     */
    public static String PLAYER_START = "start";
    public static String PLAYER_STOP = "stop";

    /**
     * 音频录制
     */
    public static String AUDIO_RECORD_MODULE = "AudioRecord";
    public static String GET_AUDIO_STREAM = "getAudioStream";

    /**
     * 语音识别
     */
    public static String ASR_MODULE = "ASR";
    /**
     * This value is the same as WAKEUP_GET_EXTERNAL_AUDIO_STREAM, and "start" and "stop" recur in
     * several modules, so an action string identifies a call only together with its module name.
     */
    public static String GET_EXTERNAL_AUDIO_STREAM = "getExternalAudioStream";
    public static String ASR_START = "start";
    public static String ON_SPEECH_BEGIN = "onSpeechBegin";
    public static String ON_VOLUME = "onVolume";
    public static String ON_SPEECH_END = "onSpeechEnd";
    public static String ON_RECOGNIZE_PARTIAL = "onRecognizePartial";
    public static String ON_RECOGNIZE_RESULT = "onRecognizeResult";
    public static String ASR_STOP = "stop";
    public static String ASR_SUB = "sub";

    /**
     * 语音合成
     */
    public static String TTS_MODULE = "TTS";
    public static String TTS_START = "start";
    public static String ON_SYNTHESIS_RESULT = "onSynthesisResult";
    public static String TTS_STOP = "stop";

    /**
     * 语义理解
     */
    public static String NLU_MODULE = "NLU";
    public static String START_UNDERSTAND_BY_TEXT = "startUnderstandByText";
    public static String ON_UNDERSTAND_RESULT = "onUnderstandResult";
    public static String STOP_UNDERSTAND = "stopUnderstand";

    /**
     * 语音唤醒
     */
    public static String WAKEUP_MODULE = "Wakeup";
    public static String WAKEUP_GET_EXTERNAL_AUDIO_STREAM = "getExternalAudioStream";
    public static String WAKEUP_START = "start";
    public static String ON_WAKE = "onWake";
    public static String WAKEUP_STOP = "stop";
}
