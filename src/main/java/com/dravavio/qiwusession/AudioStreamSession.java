/*
 * The running flag guards start and stop, so repeated or concurrent calls act once. start
 * registers the event handler before starting the engine, and only then attaches the module's
 * input stream to the relay; stop undoes these steps in reverse order. Events reach the single
 * Listener through eventHandler.
 */
package com.dravavio.qiwusession;

import com.dravavio.actionmanager.EventCallback;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.QiWuError;

import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 唤醒会话: runs the Wakeup module on the microphone audio of AudioRelay.
 */
public class AudioStreamSession extends SessionBase {

    public interface Listener {
        /**
         * The wake word heard.
         */
        void onText(String text);

        void onResult(QiWuError error);
    }

    /**
     * Tracks the session's calls, not the engine itself; stop clears it, including the stop made
     * on an engine error.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final Listener listener;

    public EventCallback eventHandler = new EventCallback() {
        @Override
        public void onCallback(String module, String instance, String action, Object data) {
            if (ActionNames.ON_WAKE.equals(action)) {
                // ON_WAKE data is the wake word as a String; ON_ERROR data is a QiWuError.
                listener.onText((String) data);
            } else if (ActionNames.ON_ERROR.equals(action)) {
                // A failed engine reads no more audio, so the relay must stop feeding it.
                stop();
                listener.onResult((QiWuError) data);
            }
        }
    };

    public AudioStreamSession(ParamsProvider host, Listener listener) {
        super(host);
        this.listener = listener;
    }

    public void start() {
        // Only the caller that sets the flag goes on; a second start returns at once.
        if (running.getAndSet(true)) return;
        registerListener(ActionNames.WAKEUP_MODULE, eventHandler);
        invokeAction(ActionNames.WAKEUP_MODULE, ActionNames.WAKEUP_START, null);
        AudioRelay.getInstance().addOutputStream(getOutputStream());
    }

    public void stop() {
        // Only the call that clears the flag goes on; a second stop, or a stop before start,
        // returns at once.
        if (!running.getAndSet(false)) return;
        AudioRelay.getInstance().removeOutputStream(getOutputStream());
        invokeAction(ActionNames.WAKEUP_MODULE, ActionNames.WAKEUP_STOP, null);
        unregisterListener(ActionNames.WAKEUP_MODULE, eventHandler);
    }

    public boolean isRunning() {
        return running.get();
    }

    public OutputStream getOutputStream() {
        return (OutputStream) invokeAction(ActionNames.WAKEUP_MODULE, ActionNames.WAKEUP_GET_EXTERNAL_AUDIO_STREAM, null);
    }
}
