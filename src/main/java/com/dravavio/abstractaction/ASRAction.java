/*
 * Adapts a speech-recognition engine to the action manager. onEvent maps the start, sub, stop and
 * external-stream events onto abstract methods that a subclass implements. The subclass reports
 * back through the dispatch helpers, which address each outcome to a request id.
 */
package com.dravavio.abstractaction;

import com.dravavio.actionmanager.Action;
import com.dravavio.actionmanager.ActionManager;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.QiWuError;

import java.io.OutputStream;

public abstract class ASRAction extends Action {

    @Override
    public String[] getAbility() {
        return new String[]{ActionNames.ASR_MODULE};
    }

    /**
     * Only the external-stream event yields a value; every other event, including unknown ones,
     * returns null, and the request id is forwarded only to start.
     */
    @Override
    public Object onEvent(String event, Object parameter, String reuestId) {
        if (ActionNames.ASR_START.equals(event)) {
            start(reuestId);
        } else if (ActionNames.ASR_SUB.equals(event)) {
            sub();
        } else if (ActionNames.ASR_STOP.equals(event)) {
            stop();
        } else if (ActionNames.GET_EXTERNAL_AUDIO_STREAM.equals(event)) {
            return getExternalAudioStream();
        }
        return null;
    }

    public abstract OutputStream getExternalAudioStream();

    public abstract void start(String reuestId);

    public abstract void stop();

    public abstract void sub();

    public void dispatchOnSpeechBegin(String reuestId) {
        ActionManager.getInstance().deliverResult(reuestId, ActionNames.ON_SPEECH_BEGIN, null);
    }

    public void dispatchOnSpeechEnd(String reuestId) {
        ActionManager.getInstance().deliverResult(reuestId, ActionNames.ON_SPEECH_END, null);
    }

    /**
     * Error and final result deliver first and then call cancelPending for the same id; the begin,
     * end, partial and volume helpers never call cancelPending.
     */
    public void dispatchOnRecognizeError(String reuestId, QiWuError error) {
        ActionManager.getInstance().deliverResult(reuestId, ActionNames.ON_ERROR, error);
        ActionManager.getInstance().cancelPending(reuestId);
    }

    public void dispatchOnRecognizeResult(String reuestId, String result) {
        ActionManager.getInstance().deliverResult(reuestId, ActionNames.ON_RECOGNIZE_RESULT, result);
        ActionManager.getInstance().cancelPending(reuestId);
    }

    public void dispatchOnRecognizePartial(String reuestId, String partial) {
        ActionManager.getInstance().deliverResult(reuestId, ActionNames.ON_RECOGNIZE_PARTIAL, partial);
    }

    /**
     * The int volume is autoboxed to an Integer when passed as the result value.
     */
    public void dispatchOnVolume(String reuestId, int value) {
        ActionManager.getInstance().deliverResult(reuestId, ActionNames.ON_VOLUME, value);
    }
}
