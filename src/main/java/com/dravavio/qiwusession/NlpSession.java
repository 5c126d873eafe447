/*
 * Sends text to the NLU module for understanding and reports the outcome to a listener. The busy
 * flag is set when a request starts and cleared by a result event, an error event or cancel; any
 * other event leaves it unchanged. Nothing stops a second request while one is busy, and the flag
 * does not track which request it belongs to.
 */
package com.dravavio.qiwusession;

import com.dravavio.actionmanager.EventCallback;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.ChatMessage;
import com.dravavio.qiwuentity.QiWuError;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class NlpSession extends SessionBase {
    private AtomicBoolean busy = new AtomicBoolean(false);

    public interface NlpListener {
        void onSuccess(ChatMessage result);

        void onError(QiWuError error);
    }


    public NlpSession(ParamsProvider host) {
        super(host);
    }

    public boolean isBusy() {
        return busy.get();
    }

    public void request(final String text, final Map<String, String> attachment, final NlpListener listener) {
        // Set before the asynchronous call, so isBusy is already true when request returns.
        busy.set(true);
        invokeActionAsync(ActionNames.NLU_MODULE, ActionNames.START_UNDERSTAND_BY_TEXT, new Object[]{text, attachment}, new EventCallback() {
            @Override
            public void onCallback(String module, String instance, String action, Object data) {
                if (ActionNames.ON_UNDERSTAND_RESULT.equals(action)) {
                    busy.set(false);

                    // The event data is cast to ChatMessage, and for errors to QiWuError; the
                    // module must send these types for these events.
                    listener.onSuccess((ChatMessage) data);
                } else if (ActionNames.ON_ERROR.equals(action)) {
                    busy.set(false);

                    listener.onError((QiWuError) data);
                }
            }
        });
    }

    public void cancel() {
        // Cleared before STOP_UNDERSTAND is sent; a result delivered after the stop still reaches
        // the original listener and sets the flag to false again.
        busy.set(false);
        invokeAction(ActionNames.NLU_MODULE, ActionNames.STOP_UNDERSTAND, null);
    }


}
