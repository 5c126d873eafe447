/*
 * Adapts the SDK speech recognizer to the ASR action interface. init creates the recognizer,
 * applies the VAD, charset, sample rate, timeout and wpgs settings, and switches it to external
 * audio, which then arrives through the stream from getExternalAudioStream. start opens a
 * listening session whose listener stores the parsed parts of one utterance by sequence number.
 * After each part it rebuilds the full text and dispatches it as partial or final. init must run
 * first, because every other method uses the recognizer it creates.
 */
package com.dravavio.iflytekaction;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dravavio.abstractaction.ASRAction;
import com.dravavio.actionmanager.ActionManager;
import com.dravavio.define.ConfigKeys;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.registry.ConfigRegistry;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

public class IflytekASRAction extends ASRAction
{
    private SpeechRecognizer recognizer;

    public boolean externalAudio = false;
    /**
     * Forwards written bytes to the recognizer's writeAudio. A single-byte write is wrapped in a
     * one-byte array and reaches the three-argument write through OutputStream's write(byte[]).
     */
    public OutputStream externalAudioStream = new OutputStream()
    {
        @Override
        public void write(int i) throws IOException {
            write(new byte[]{(byte)i});
        }

        @Override
        public void write(byte[] buffer, int off, int len) throws IOException {
            recognizer.writeAudio(buffer, off, len);
        }
    };

    private void setExternalAudio(boolean flag)
    {
        this.externalAudio = flag;
        if (this.externalAudio) {
            recognizer.setParameter("audio_source", "-1");
        }
    }

    @Override
    public OutputStream getExternalAudioStream() {
        return externalAudioStream;
    }

    @Override
    public void init()
    {
        IflytekInit.init();

        String micVadFront = ConfigRegistry.getInstance().getString(ConfigKeys.ASR_VAD_FRONT_TIMEOUT);
        String micVadBack = ConfigRegistry.getInstance().getString(ConfigKeys.ASR_VAD_BACK_TIMEOUT);
        String charset = ConfigRegistry.getInstance().getString(ConfigKeys.COMMON_STRING_CHARSET);
        // The connect timeout falls back to 15000 when the key is unset and is passed to the
        // engine as a string.
        int timeOut = ConfigRegistry.getInstance().getInt(ConfigKeys.COMMON_NET_CONNECT_TIMEOUT, 15000);

        recognizer = SpeechRecognizer.createRecognizer(ActionManager.getInstance().getContext(), new InitListener()
        {
            @Override
            public void onInit(int i) {
            }
        });

        // createRecognizer may return null, in which case no parameters are set here.
        if (recognizer != null)
        {
            recognizer.setParameter("vad_bos", micVadFront);
            recognizer.setParameter("vad_eos", micVadBack);
            recognizer.setParameter("vad_enable", "1");
            recognizer.setParameter("text_encoding", charset);
            recognizer.setParameter("sample_rate", "16000");
            recognizer.setParameter("timeout", String.valueOf(timeOut));
            recognizer.setParameter("asr_ptt", "1");
            // wpgs makes the engine send progressive parts that can replace earlier ones, and the
            // listener in start merges them by sn and rg.
            recognizer.setParameter("dwa", "wpgs");
            setExternalAudio(true);
        }
    }

    @Override
    public void start(final String requestId)
    {
        Log.d("语音识别 ", "开始讯飞");
        recognizer.startListening(new RecognizerListener()
        {
            // Holds the parts of the current utterance keyed by sn. TreeMap keeps the keys sorted,
            // so the last key buildResult takes is the highest sn.
            public Map<Integer, AsrResult> results = new TreeMap<>();

            // Walks back from the given part, skipping the parts that an "rpl" part replaces, and appends the words in order
            private void collectWords(AsrResult result, int sn, Map<Integer, AsrResult> results)
            {
                // An sn of 0 or below ends the walk, since sn 1 is the first part of an utterance.
                if (sn <= 0) {
                    return;
                }

                AsrResult part = results.get(sn);

                // An rpl part replaces the parts from rg[0] up to its own predecessor, so the walk
                // jumps to rg[0]-1 and skips them. Example: with parts 1, 2 and 3, where 3 is rpl
                // with rg [2,2], the walk goes from 3 to 1 and then to 0, so the words come from
                // part 1 followed by part 3.
                if ("rpl".equals(part.getPgs())) {
                    collectWords(result, part.getRange()[0] - 1, results);
                } else {
                    collectWords(result, part.getSn() - 1, results);
                }

                // Words are appended after the recursive call returns, so earlier parts come first
                // in the text.
                result.getWords().addAll(part.getWords());
            }

            private AsrResult buildResult(Map<Integer, AsrResult> results) {
                AsrResult result = new AsrResult();
                result.setWords(new LinkedList<AsrResult.Word>());
                // The key set is copied into a list only to take its last, and therefore highest,
                // key.
                int lastSn = new LinkedList<>(results.keySet()).getLast();
                collectWords(result, lastSn, results);
                return result;
            }

            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                dispatchOnVolume(requestId, i);
            }

            @Override
            public void onBeginOfSpeech() {
                dispatchOnSpeechBegin(requestId);
            }

            @Override
            public void onEndOfSpeech() {
                dispatchOnSpeechEnd(requestId);
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean b)
            {
                if ((recognizerResult != null) && (!TextUtils.isEmpty(recognizerResult.getResultString())))
                {
                    AsrResult result = AsrResult.parse(recognizerResult.getResultString());

                    // An sn of 1, or a missing sn parsed as 0, starts a new utterance, so the
                    // parts left from the previous one are dropped.
                    if (result.getSn() <= 1) {
                        results.clear();
                    }

                    results.put(result.getSn(), result);

                    AsrResult merged = buildResult(results);

                    // Each dispatch carries the whole merged text, not just this part; the ls flag
                    // chooses final over partial.
                    if (result.isLast()) {
                        dispatchOnRecognizeResult(requestId, merged.getText());
                    } else {
                        dispatchOnRecognizePartial(requestId, merged.getText());
                    }
                }
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {
            }

            @Override
            public void onError(SpeechError speechError) {
                // Errors are wrapped with the engine's description, this action's name and the
                // error code as a string.
                dispatchOnRecognizeError(requestId, new QiWuError(speechError.getErrorDescription(), null, IflytekASRAction.this.getName(), String.valueOf(speechError.getErrorCode())));
            }
        });
    }

    @Override
    public void stop() {
        recognizer.cancel();
    }

    @Override
    public void sub() {
        // stopListening ends audio input but lets the engine finish and deliver its result,
        // whereas stop cancels the session.
        recognizer.stopListening();
    }

    @Override
    public String getName() {
        return "IflytekASR";
    }
}
