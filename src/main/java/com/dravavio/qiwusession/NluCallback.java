/*
 * Receives the outcome of one NLU request and hands it to the session's listener and the manager's
 * registered listeners on the main thread. Each outcome is ignored unless the session id is still
 * active. Success or error releases that id before anything is posted, so the manager can accept
 * the next NLU request. A successful reply is offered to the interceptor together with the request
 * text and, unless intercepted, is queued for playback through queueTtsPlay.
 */
package com.dravavio.qiwusession;

import android.util.Pair;

import com.dravavio.qiwuentity.ChatMessage;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwusession.SessionManager2.SessionType;

import java.util.Map;

/**
 * @describe：NluCallback
 */

public class NluCallback implements NlpSession.NlpListener {

    public final SessionManager2.Interceptor interceptor;
    public final SessionManager2 manager;

    public final int sessionId;
    /**
     * Text that was sent for understanding. It is kept so it can be given to the interceptor and
     * carried on to the playback stage.
     */
    public final String asrText;
    public final SessionManager2.SessionListener listener;

    public NluCallback(SessionManager2 manager, int sessionId, String asrText, SessionManager2.Interceptor interceptor, SessionManager2.SessionListener listener) {
        this.manager = manager;
        this.sessionId = sessionId;
        this.asrText = asrText;
        this.interceptor = interceptor;
        this.listener = listener;
    }

    /**
     * Intercepted path: listeners get onNluFinish instead of the reply, and nothing is queued for
     * playback.
     */
    private void finishNluEmpty(Runnable onIntercept, Runnable onComplete) {
        if (onIntercept != null) {
            onIntercept.run();
        }
        if (listener != null) {
            listener.onNluFinish();
        }
        for (SessionManager2.SessionListener l : manager.listeners) {
            l.onNluFinish();
        }
        if (onComplete != null) {
            onComplete.run();
        }
    }

    private void finishNluResult(final ChatMessage message, Runnable onIntercept, Runnable onComplete) {
        if (onIntercept != null) {
            onIntercept.run();
        }
        if (listener != null) {
            listener.onNluResult(message);
        }
        for (SessionManager2.SessionListener l : manager.listeners) {
            l.onNluResult(message);
        }
        
        // Runs on the main thread through the posted runnable, as queueTtsPlay requires. Any batch
        // already playing is cancelled and replaced by this reply's dialogues.
        manager.queueTtsPlay(asrText, message, interceptor, listener);
        if (onComplete != null) {
            onComplete.run();
        }
    }

    @Override
    public void onError(final QiWuError error) {
        // Same rule as for ASR errors: once the id is released, no later callback for it gets
        // through.
        if (!SessionManager2.isSessionIdActiveSync(manager, sessionId)) {
            return;
        }
        SessionManager2.releaseSessionsById(manager, sessionId);
        SessionManager2.postOnMain(manager, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNluError(error);
                }
                for (SessionManager2.SessionListener l : manager.listeners) {
                    l.onNluError(error);
                }
            }
        });
    }

    @Override
    public void onSuccess(final ChatMessage message) {
        if (!SessionManager2.isSessionIdActiveSync(manager, sessionId)) {
            return;
        }
        SessionManager2.releaseSessionsById(manager, sessionId);
        SessionManager2.postOnMain(manager, new Runnable() {
            @Override
            public void run() {
                // Data for the NLU stage: ASR maps to the request text and NLU to the reply.
                Map<SessionType, Object> param = SessionManager2.toMap(new Pair[]{
                        new Pair<SessionType, Object>(SessionType.ASR, asrText),
                        new Pair<SessionType, Object>(SessionType.NLU, message)
                });
                if (interceptor != null) {
                    SessionManager2.InterceptResult interceptResult = interceptor.intercept(SessionType.NLU, param);
                    if (!SessionManager2.InterceptResult.isIntercepted(interceptResult)) {
                        finishNluResult(message, SessionManager2.InterceptResult.getOnIntercept(interceptResult), SessionManager2.InterceptResult.getOnComplete(interceptResult));
                    } else {
                        finishNluEmpty(SessionManager2.InterceptResult.getOnIntercept(interceptResult), SessionManager2.InterceptResult.getOnComplete(interceptResult));
                    }
                } else {
                    // With no interceptor, the reply always goes to the listeners and to playback.
                    finishNluResult(message, null, null);
                }
            }
        });
    }
}
