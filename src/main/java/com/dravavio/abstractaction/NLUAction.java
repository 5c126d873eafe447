/*
 * Adapts a text-understanding engine to the action manager. A start event unpacks the text and
 * context map and hands them with the request id to the subclass, which later reports a
 * ChatMessage or an error against that id; both helpers deliver first and then call cancelPending.
 */
package com.dravavio.abstractaction;

import com.dravavio.actionmanager.Action;
import com.dravavio.actionmanager.ActionManager;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.ChatMessage;
import com.dravavio.qiwuentity.QiWuError;

import java.lang.reflect.Array;
import java.util.Map;

public abstract class NLUAction extends Action {

    @Override
    public String[] getAbility() {
        return new String[]{ActionNames.NLU_MODULE};
    }

    /**
     * The parameter must be an array of at least two elements, the text at index 0 and a String
     * map at index 1; a non-array throws IllegalArgumentException, a shorter one
     * ArrayIndexOutOfBoundsException, and the map cast is unchecked.
     */
    @Override
    public Object onEvent(String event, Object parameter, String reuestId) {
        if (ActionNames.START_UNDERSTAND_BY_TEXT.equals(event)) {
            startUnderstandByText((String) Array.get(parameter, 0), (Map<String, String>) Array.get(parameter, 1), reuestId);
        } else if (ActionNames.STOP_UNDERSTAND.equals(event)) {
            stopUnderstand();
        }
        return null;
    }

    public abstract void startUnderstandByText(String text, Map<String, String> contextMap, String reuestId);

    public abstract void stopUnderstand();

    public void dispatchOnUnderstandResult(String reuestId, ChatMessage result) {
        ActionManager.getInstance().deliverResult(reuestId, ActionNames.ON_UNDERSTAND_RESULT, result);
        ActionManager.getInstance().cancelPending(reuestId);
    }

    public void dispatchOnUnderstandError(String reuestId, QiWuError error) {
        ActionManager.getInstance().deliverResult(reuestId, ActionNames.ON_ERROR, error);
        ActionManager.getInstance().cancelPending(reuestId);
    }
}
