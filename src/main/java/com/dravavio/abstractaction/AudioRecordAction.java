/*
 * Adapts an audio recorder to the action manager: start and stop commands are routed to abstract
 * methods, the get-audio-stream event returns the subclass's InputStream, and errors are broadcast
 * under the record module and this action's name.
 */
package com.dravavio.abstractaction;

import com.dravavio.actionmanager.Action;
import com.dravavio.actionmanager.ActionManager;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.QiWuError;

import java.io.InputStream;

public abstract class AudioRecordAction extends Action {

    @Override
    public String[] getAbility() {
        return new String[]{ActionNames.AUDIO_RECORD_MODULE};
    }

    /**
     * Start and stop are matched against the PLAYER_START and PLAYER_STOP constants; any other
     * event returns null.
     */
    @Override
    public Object onEvent(String event, Object parameter, String reuestId) {
        if (ActionNames.PLAYER_START.equals(event)) {
            start();
        } else if (ActionNames.PLAYER_STOP.equals(event)) {
            stop();
        } else if (ActionNames.GET_AUDIO_STREAM.equals(event)) {
            return getAudioStream();
        }
        return null;
    }

    public abstract void start();

    public abstract void stop();

    public abstract InputStream getAudioStream();

    public void dispatchOnError(QiWuError error) {
        ActionManager.getInstance().dispatchEvent(ActionNames.AUDIO_RECORD_MODULE, getName(), ActionNames.ON_ERROR, error);
    }
}
