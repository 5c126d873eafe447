package com.renberia.app.module.chat;

/**
 * Callbacks of the chat screens.
 */
public interface ChatCallbacks {

    /**
     * Told when the wake word should open voice input on this screen.
     */
    interface VoiceTriggerListener {
        /**
         * Carries no data; the listening screen decides how to open voice input.
         */
        void onWakeUp();
    }
}
