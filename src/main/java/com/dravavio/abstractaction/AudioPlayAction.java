/*
 * Adapts an audio player to the action manager: onEvent casts each command's parameter and calls
 * the matching abstract method. The dispatch helpers broadcast player events under the audio-play
 * module and this action's name rather than to a request id, so none of them cancels a pending
 * request.
 */
package com.dravavio.abstractaction;

import com.dravavio.actionmanager.Action;
import com.dravavio.actionmanager.ActionManager;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.QiWuError;

public abstract class AudioPlayAction extends Action {

    @Override
    public String[] getAbility() {
        return new String[]{ActionNames.AUDIO_PLAY_MODULE};
    }

    /**
     * The parameter must be a String for set-url, where null passes through, and a boxed Long for
     * seek; an Integer or null for seek throws ClassCastException or NullPointerException during
     * unboxing. Every event returns null.
     */
    @Override
    public Object onEvent(String event, Object parameter, String reuestId) {
        if (ActionNames.PLAYER_SET_URL.equals(event)) {
            setUrl((String) parameter);
        } else if (ActionNames.PLAYER_START_ACTION.equals(event)) {
            start();
        } else if (ActionNames.PLAYER_PAUSE.equals(event)) {
            pause();
        } else if (ActionNames.PLAYER_STOP_ACTION.equals(event)) {
            stop();
        } else if (ActionNames.PLAYER_SEEK_TO.equals(event)) {
            seekTo((long) parameter);
        }
        return null;
    }

    public abstract void setUrl(String url);

    public abstract void start();

    public abstract void stop();

    public abstract void pause();

    public abstract void seekTo(long position);

    /**
     * The float progress is autoboxed to a Float; the long values in the prepared and
     * playing-progress helpers box to Long.
     */
    public void dispatchOnBufferingProgress(float progress) {
        ActionManager.getInstance().dispatchEvent(ActionNames.AUDIO_PLAY_MODULE, getName(), ActionNames.ON_BUFFERING_PROGRESS, progress);
    }

    public void dispatchOnError(QiWuError error) {
        ActionManager.getInstance().dispatchEvent(ActionNames.AUDIO_PLAY_MODULE, getName(), ActionNames.ON_ERROR, error);
    }

    /**
     * Play-begin and play-complete send a null value, so listeners get no payload for them.
     */
    public void dispatchOnPlayBegin() {
        ActionManager.getInstance().dispatchEvent(ActionNames.AUDIO_PLAY_MODULE , getName(), ActionNames.ON_PLAY_BEGIN, null);
    }

    public void dispatchOnPrepared(long duration) {
        ActionManager.getInstance().dispatchEvent(ActionNames.AUDIO_PLAY_MODULE, getName(), ActionNames.ON_PREPARED, duration);
    }

    public void dispatchOnPlayingProgress(long progress) {
        ActionManager.getInstance().dispatchEvent(ActionNames.AUDIO_PLAY_MODULE, getName(), ActionNames.ON_PLAYING_PROGRESS, progress);
    }

    public void dispatchOnStateChanged(String state) {
        ActionManager.getInstance().dispatchEvent(ActionNames.AUDIO_PLAY_MODULE, getName(), ActionNames.ON_STATE_CHANGED, state);
    }

    public void dispatchOnPlayComplete() {
        ActionManager.getInstance().dispatchEvent(ActionNames.AUDIO_PLAY_MODULE, getName(), ActionNames.ON_PLAY_COMPLETE, null);
    }
}
