/*
 * recognize hands the text and a per-call callback to the TTS module's async action. cancel sends
 * a stop to the same module and takes no callback.
 */
package com.dravavio.qiwusession;

import com.dravavio.actionmanager.EventCallback;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.QiWuError;

/**
 * 合成会话: turns a text into a playable audio file through the TTS module.
 */
public class RecognizeSession extends SessionBase {

    public interface Callback {
        /**
         * The path of the synthesized audio.
         */
        void onText(String text);

        void onResult(QiWuError error);
    }

    public RecognizeSession(ParamsProvider host) {
        super(host);
    }

    public void recognize(String text, final Callback callback) {
        invokeActionAsync(ActionNames.TTS_MODULE, ActionNames.TTS_START, text, new EventCallback() {
            @Override
            public void onCallback(String module, String instance, String action, Object data) {
                // Success data is the audio path as a String; actions other than these two are
                // ignored.
                if (ActionNames.ON_SYNTHESIS_RESULT.equals(action)) {
                    callback.onText((String) data);
                } else if (ActionNames.ON_ERROR.equals(action)) {
                    callback.onResult((QiWuError) data);
                }
            }
        });
    }

    /**
     * Stops the module as a whole, not one recognize call.
     */
    public void cancel() {
        invokeAction(ActionNames.TTS_MODULE, ActionNames.TTS_STOP, null);
    }
}
