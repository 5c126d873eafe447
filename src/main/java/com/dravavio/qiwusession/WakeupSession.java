/*
 * Drives the audio play module: startWakeup registers the event handler and sends PLAYER_SET_URL
 * with the given url. The handler maps each play-module event to one listener method, for example
 * ON_PLAY_BEGIN to onCommand and ON_BUFFERING_PROGRESS to onWakeup, so the pairing follows the
 * code and not the names. wakeupActive becomes true on start and false on play completion, on an
 * error, or on resumeWakeup, which is also the only method that unregisters the handler.
 */
package com.dravavio.qiwusession;

import com.dravavio.actionmanager.EventCallback;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.QiWuError;

import java.util.concurrent.atomic.AtomicBoolean;

public class WakeupSession extends SessionBase {
    /**
     * compareAndSet is used throughout, so a start only sets the flag when it is false and the
     * ending events only clear it when it is true.
     */
    public AtomicBoolean wakeupActive = new AtomicBoolean(false);


    public EventCallback eventHandler = new EventCallback() {
        @Override
        public void onCallback(String module, String instance, String action, Object data) {
            if (ActionNames.ON_PLAY_BEGIN.equals(action)) {
                if (listener != null) {


                    listener.onCommand();
                }
            } else if (ActionNames.ON_PREPARED.equals(action)) {
                if (listener != null) {

                    // The prepared event's data is cast to Long and unboxed into onProgress's
                    // long, so the module must send a non-null Long.
                    listener.onProgress((Long) data);
                }
            } else if (ActionNames.ON_STATE_CHANGED.equals(action)) {
                if (listener != null) {

                    // The state-changed event's data is cast to String and passed on as onResult's
                    // url argument.
                    listener.onResult((String) data);
                }
            } else if (ActionNames.ON_BUFFERING_PROGRESS.equals(action)) {
                if (listener != null) {

                    listener.onWakeup();
                }
            } else if (ActionNames.ON_PLAYING_PROGRESS.equals(action)) {
                if (listener != null) {

                    listener.onRecognizeEnd();
                }
            } else if (ActionNames.ON_PLAY_COMPLETE.equals(action)) {

                // The flag is cleared before onWakeupEnd runs, so isWakeupActive is already false
                // inside the listener.
                wakeupActive.compareAndSet(true, false);

                if (listener != null) {

                    listener.onWakeupEnd();
                }
            } else if (ActionNames.ON_ERROR.equals(action)) {
                // An error clears the flag but leaves the handler registered, so later events
                // still reach the listener.
                wakeupActive.compareAndSet(true, false);

                if (listener != null) {
                    listener.onError((QiWuError) data);
                }
            }
        }
    };


    public interface WakeupListener {
        void onWakeup();

        void onWakeupEnd();

        void onCommand();

        void onRecognizeEnd();

        void onProgress(long progress);

        void onError(QiWuError error);

        void onResult(String url);

    }

    public WakeupListener listener;

    public void setListener(WakeupListener listener) {
        this.listener = listener;
    }

    public WakeupSession(ParamsProvider host) {
        super(host);
    }

    public void startWakeup(String url) {
        wakeupActive.compareAndSet(false, true);
        // The handler is registered before the URL is set, so events caused by setting it can
        // reach the listener.
        registerListener(ActionNames.AUDIO_PLAY_MODULE, eventHandler);
        invokeAction(ActionNames.AUDIO_PLAY_MODULE, ActionNames.PLAYER_SET_URL, url);
    }

    public boolean isWakeupActive() {
        return wakeupActive.get();
    }

    public void pauseWakeup() {
        // Sends PLAYER_START_ACTION and leaves both the flag and the handler as they are.
        invokeAction(ActionNames.AUDIO_PLAY_MODULE, ActionNames.PLAYER_START_ACTION, null);
    }

    public void resumeWakeup() {
        wakeupActive.compareAndSet(true, false);
        // After this call no play-module events reach the listener until startWakeup registers the
        // handler again.
        unregisterListener(ActionNames.AUDIO_PLAY_MODULE, eventHandler);
        invokeAction(ActionNames.AUDIO_PLAY_MODULE, ActionNames.PLAYER_STOP_ACTION, null);
    }

    public void stopWakeup() {
        // Sends PLAYER_PAUSE without changing the flag or the handler registration.
        invokeAction(ActionNames.AUDIO_PLAY_MODULE, ActionNames.PLAYER_PAUSE, null);
    }
}
