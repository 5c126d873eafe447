/*
 * Adapts a wake-word detector to the action manager: start, stop and external-stream events go to
 * abstract methods, and detections and errors are broadcast under the wakeup module and this
 * action's name, with no request id involved.
 */
package com.dravavio.abstractaction;

import com.dravavio.actionmanager.Action;
import com.dravavio.actionmanager.ActionManager;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.QiWuError;

import java.io.OutputStream;

public abstract class WakeupAction extends Action {

    @Override
    public String[] getAbility() {
        return new String[]{ActionNames.WAKEUP_MODULE};
    }

    /**
     * Only the external-stream event returns a value, an OutputStream supplied by the subclass;
     * the request id and parameter are ignored.
     */
    @Override
    public Object onEvent(String event, Object parameter, String reuestId) {
        if (ActionNames.WAKEUP_START.equals(event)) {
            start();
        } else if (ActionNames.WAKEUP_STOP.equals(event)) {
            stop();
        } else if (ActionNames.WAKEUP_GET_EXTERNAL_AUDIO_STREAM.equals(event)) {
            return getExternalAudioStream();
        }
        return null;
    }

    public abstract void start();

    public abstract void stop();

    public abstract OutputStream getExternalAudioStream();

    public void dispatchOnWake(String word) {
        ActionManager.getInstance().dispatchEvent(ActionNames.WAKEUP_MODULE, getName(), ActionNames.ON_WAKE, word);
    }

    public void dispatchOnError(QiWuError error) {
        ActionManager.getInstance().dispatchEvent(ActionNames.WAKEUP_MODULE, getName(), ActionNames.ON_ERROR, error);
    }
}
