/*
 * Adapts the SDK speech synthesizer to the TTS action interface. init creates a cloud synthesizer
 * with fixed speed, pitch and volume and WAV output. start synthesizes the text into a new file in
 * a TTS folder under the app's external cache directory. When the engine reports completion, it
 * dispatches either that file path or an error tagged with this action's name; stop halts
 * synthesis.
 */
package com.dravavio.iflytekaction;

import android.os.Bundle;

import com.dravavio.abstractaction.TTSAction;
import com.dravavio.actionmanager.ActionManager;
import com.dravavio.qiwuentity.QiWuError;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;

public class IflytekTTSAction extends TTSAction {
    private SpeechSynthesizer synthesizer;

    @Override
    public void init()
    {
        IflytekInit.init();

        synthesizer = SpeechSynthesizer.createSynthesizer(ActionManager.getInstance().getContext(), new InitListener() {
            @Override
            public void onInit(int i) {

            }
        });

        // If creation returns null, no parameters are set.
        if (synthesizer != null) {
            synthesizer.setParameter("engine_type", "cloud");
            synthesizer.setParameter("speed", "50");
            synthesizer.setParameter("pitch", "50");
            synthesizer.setParameter("volume", "50");
            synthesizer.setParameter("stream_type", "3");
            synthesizer.setParameter("request_audio_focus", "true");
            synthesizer.setParameter("audio_format", "wav");
            synthesizer.setParameter("aue", "wav");
        }
    }

    @Override
    public void start(final String text, final String requestId)
    {
        // The file name is the current time in milliseconds, so two requests in the same
        // millisecond get the same path.
        final String outputPath = ActionManager.getInstance().getContext().getExternalCacheDir().getPath()
                +File.separator+"TTS"+File.separator+System.currentTimeMillis()+".wav";

        // synthesizeToUri writes the audio to outputPath rather than playing it; of the listener
        // callbacks, only onCompleted does any work.
        synthesizer.synthesizeToUri(text, outputPath, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {
                // A null error means the file was written; the path captured before the call is
                // what gets dispatched, keyed by requestId.
                if (speechError != null)
                    dispatchOnSynthesisError(requestId, new QiWuError(speechError.getErrorDescription(), null, IflytekTTSAction.this.getName(), String.valueOf(speechError.getErrorCode())));
                else
                    dispatchOnSynthesisResult(requestId, outputPath);
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {

            }
        });
    }

    @Override
    public void stop()
    {
        synthesizer.stopSpeaking();
    }

    @Override
    public String getName() {
        return "IflytekTTS";
    }
}
