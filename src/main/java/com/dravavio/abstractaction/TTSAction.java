/*
 * Adapts a speech synthesizer to the action manager: the start event passes its String parameter
 * as the text, plus the request id, to the subclass, which answers through helpers that deliver a
 * result or error for that id and then call cancelPending on it.
 */
package com.dravavio.abstractaction;

import com.dravavio.actionmanager.Action;
import com.dravavio.actionmanager.ActionManager;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.QiWuError;

public abstract class TTSAction extends Action {

    @Override
    public String[] getAbility() {
        return new String[]{ActionNames.TTS_MODULE};
    }

    /**
     * A non-String parameter on start throws ClassCastException; stop ignores both the parameter
     * and the request id.
     */
    @Override
    public Object onEvent(String event, Object parameter, String reuestId) {
        if (ActionNames.TTS_START.equals(event)) {
            start((String) parameter, reuestId);
        } else if (ActionNames.TTS_STOP.equals(event)) {
            stop();
        }
        return null;
    }

    public abstract void start(String text, String reuestId);

    public abstract void stop();

    public void dispatchOnSynthesisError(String reuestId, QiWuError error) {
        ActionManager.getInstance().deliverResult(reuestId, ActionNames.ON_ERROR, error);
        ActionManager.getInstance().cancelPending(reuestId);
    }

    public void dispatchOnSynthesisResult(String reuestId, String text) {
        ActionManager.getInstance().deliverResult(reuestId, ActionNames.ON_SYNTHESIS_RESULT, text);
        ActionManager.getInstance().cancelPending(reuestId);
    }
}
