/*
 * Runs speech recognition through the ASR module while AudioRelay feeds it audio. startRecording
 * sends ASR_START with a callback that forwards speech, volume and recognition events, then adds
 * the module's external output stream to the relay. A final result or an error clears the
 * recording flag and removes that stream, as stopRecording does after it sends ASR_STOP.
 * cancelRecording sends ASR_SUB and removes the stream but leaves the flag set.
 */
package com.dravavio.qiwusession;

import android.util.Log;

import com.dravavio.actionmanager.EventCallback;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.QiWuError;

import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 录音机会话
 */
public class RecordSession extends SessionBase {
    public AtomicBoolean recording = new AtomicBoolean(false);

    public interface RecordListener {
        void onError(QiWuError error);

        void onFinalResult(String result);

        void onSpeechBegin();

        void onSpeechEnd();

        void onPartialResult(String result);

        void onVolumeChanged(int value);
    }

    public RecordSession(ParamsProvider host) {
        super(host);
    }

    public void startRecording(final RecordListener listener) {
        // The listener may be null; every branch below checks it, while the flag and relay updates
        // still happen.
        recording.set(true);
        invokeActionAsync(ActionNames.ASR_MODULE, ActionNames.ASR_START, null, new EventCallback() {
            @Override
            public void onCallback(String module, String instance, String action, Object data) {
                if (ActionNames.ON_SPEECH_BEGIN.equals(action)) {
                    if (listener != null) {
                        listener.onSpeechBegin();
                    }
                } else if (ActionNames.ON_SPEECH_END.equals(action)) {
                    if (listener != null) {
                        listener.onSpeechEnd();
                    }
                } else if (ActionNames.ON_VOLUME.equals(action)) {
                    if (listener != null) {
                        // The volume arrives as an Integer and is unboxed to int, so a null value
                        // here would throw.
                        listener.onVolumeChanged((Integer) data);
                    }
                } else if (ActionNames.ON_RECOGNIZE_PARTIAL.equals(action)) {
                    if (listener != null) {
                        listener.onPartialResult((String) data);
                    }
                } else if (ActionNames.ON_RECOGNIZE_RESULT.equals(action)) {
                    // Cleared before the listener runs, so isRecording is already false inside
                    // onFinalResult.
                    recording.set(false);
                    // The stream is fetched again through the module; removal from the relay's set
                    // only works if the module returns an object equal to the one that was added.
                    AudioRelay.getInstance().removeOutputStream(getOutputStream());
                    if (listener != null) {
                        listener.onFinalResult((String) data);
                    }
                } else if (ActionNames.ON_ERROR.equals(action)) {
                    recording.set(false);
                    AudioRelay.getInstance().removeOutputStream(getOutputStream());
                    if (listener != null) listener.onError((QiWuError) data);
                }
            }
        });
        // Added after ASR_START is issued, so the relay starts playback and writes audio only once
        // recognition has been started.
        AudioRelay.getInstance().addOutputStream(getOutputStream());
    }

    public void stopRecording() {
        recording.set(false);
        invokeAction(ActionNames.ASR_MODULE, ActionNames.ASR_STOP, null);
        // Removing the last stream here makes AudioRelay stop the playback session.
        AudioRelay.getInstance().removeOutputStream(getOutputStream());
    }

    public boolean isRecording() {
        return recording.get();
    }




    public void cancelRecording() {
        // The recording flag is not cleared here, so isRecording stays true until a final result
        // or an error arrives.
        invokeAction(ActionNames.ASR_MODULE, ActionNames.ASR_SUB, null);
        Log.e("录音机","sub");
        AudioRelay.getInstance().removeOutputStream(getOutputStream());
    }

    /**
     * Ends listening but keeps the session, so the final result still arrives ("sub").
     */
    public void resetRecording() {
        // Does exactly what cancelRecording does.
        cancelRecording();
    }

    public OutputStream getOutputStream() {
        // Each call asks the module again rather than caching the stream.
        return (OutputStream) invokeAction(ActionNames.ASR_MODULE, ActionNames.GET_EXTERNAL_AUDIO_STREAM, null);
    }
}
