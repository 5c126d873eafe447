/*
 * Controls the player of the audio record module and exposes its audio as an InputStream that
 * AudioRelay reads. play registers the shared event handler and issues PLAYER_START, and stop
 * unregisters it and issues PLAYER_STOP. The playing flag follows these calls, and an error event
 * also clears it and forwards the error to the listener if one is set.
 */
package com.dravavio.qiwusession;

import com.dravavio.actionmanager.EventCallback;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.QiWuError;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlaybackSession extends SessionBase {
    public AtomicBoolean playing = new AtomicBoolean(false);

    public PlaybackSession(ParamsProvider host) {
        super(host);
    }

    public interface PlaybackListener {
        void onError(QiWuError error);
    }

    public EventCallback eventHandler = new EventCallback() {
        @Override
        public void onCallback(String module, String instance, String action, Object data) {
            // Only error events are acted on; every other action from the module is ignored.
            if (ActionNames.ON_ERROR.equals(action)) {
                playing.set(false);

                if (listener != null) listener.onError((QiWuError) data);
            }
        }
    };

    public PlaybackListener listener;

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void play() {
        // Set before the start action, so AudioRelay, which checks isPlaying, will not call play a
        // second time.
        playing.set(true);
        // The handler is registered before PLAYER_START and removed in stop before PLAYER_STOP, so
        // it is only attached while the player is meant to be running.
        registerListener(ActionNames.AUDIO_RECORD_MODULE, eventHandler);
        invokeAction(ActionNames.AUDIO_RECORD_MODULE, ActionNames.PLAYER_START, null);
    }

    public void stop() {
        playing.set(false);
        unregisterListener(ActionNames.AUDIO_RECORD_MODULE, eventHandler);
        invokeAction(ActionNames.AUDIO_RECORD_MODULE, ActionNames.PLAYER_STOP, null);
    }

    public boolean isPlaying() {
        return playing.get();
    }

    public InputStream getInputStream() {
        // The stream comes back from the synchronous action as an Object and is cast here.
        return (InputStream) invokeAction(ActionNames.AUDIO_RECORD_MODULE, ActionNames.GET_AUDIO_STREAM, null);
    }
}
