/*
 * Receives recording events for one ASR run and passes them on through runnables posted to the
 * manager's main handler. Each event goes to the session's own listener and then to every listener
 * registered on the manager. An event is dropped unless the session id given at construction is
 * still among the manager's active sessions, so events from a stopped or replaced recording go
 * nowhere. A final result or an error removes that id first, which ends the run and lets a new ASR
 * session start. A final result is offered to the interceptor and, unless intercepted, starts an
 * NLU session with the recognised text.
 */
package com.dravavio.qiwusession;

import android.util.Pair;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwusession.SessionManager2.SessionListener;
import com.dravavio.qiwusession.SessionManager2.SessionType;

import java.util.Map;

/**
 * @describe：AsrCallback class
 */

public class AsrCallback implements RecordSession.RecordListener {

    /**
     * Listener passed for this one session; it may be null, and it is notified before the
     * manager's registered listeners.
     */
    public final SessionListener listener;
    public final SessionManager2.Interceptor interceptor;
    public final SessionManager2 manager;
    /**
     * Id this recording was started under; it is checked against the manager's active sessions on
     * each event.
     */
    public final int sessionId;

    public AsrCallback(SessionManager2 manager, int sessionId, SessionListener listener, SessionManager2.Interceptor interceptor) {
        this.manager = manager;
        this.sessionId = sessionId;
        this.listener = listener;
        this.interceptor = interceptor;
    }

    /**
     * Intercepted path: runs onIntercept, reports onAsrFinish instead of a result, then runs
     * onComplete. No NLU session is started. Either runnable may be null.
     */
    private void finishWithoutResult(Runnable onIntercept, Runnable onComplete) {
        if (onIntercept != null) {
            onIntercept.run();
        }

        if (listener != null) {
            listener.onAsrFinish();
        }
        for (SessionListener l : manager.listeners) {
            l.onAsrFinish();
        }
        if (onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * Normal path. It is called from a posted runnable, so it runs on the main thread, which
     * startNluSession requires or it throws.
     */
    private void finishWithResult(String message, Runnable onIntercept, Runnable onComplete) {
        if (onIntercept != null) {
            onIntercept.run();
        }
        if (listener != null) {
            listener.onAsrResult(message);
        }
        for (SessionListener l : manager.listeners) {
            l.onAsrResult(message);
        }
        // Starts NLU with the recognised text after the listeners have seen it. startNluSession
        // returns without effect if an NLU session is already active. onComplete runs only after
        // this call returns.
        manager.startNluSession(message, interceptor, listener);
        if (onComplete != null) {
            onComplete.run();
        }
    }

    @Override
    public void onPartialResult(final String message) {
        // Intermediate events only check the id and never release it, so the session stays active
        // until a final result or an error.
        if (!SessionManager2.isSessionIdActive(manager, sessionId)) {
            return;
        }
        SessionManager2.postOnMain(manager, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAsrPartial(message);
                }
                for (SessionListener l : manager.listeners) {
                    l.onAsrPartial(message);
                }
            }
        });
    }

    @Override
    public void onError(final QiWuError error) {
        // Terminal event: the id is checked under the lock and then released. Later events
        // carrying this id, such as a late partial result, are then ignored, and startAsrSession
        // may begin a new run.
        if (!SessionManager2.isSessionIdActiveSync(manager, sessionId)) {
            return;
        }
        SessionManager2.releaseSessionsById(manager, sessionId);
        SessionManager2.postOnMain(manager, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAsrError(error);
                }
                for (SessionListener l : manager.listeners) {
                    l.onAsrError(error);
                }
            }
        });
    }

    @Override
    public void onFinalResult(final String message) {
        if (!SessionManager2.isSessionIdActiveSync(manager, sessionId)) {
            return;
        }
        SessionManager2.releaseSessionsById(manager, sessionId);
        SessionManager2.postOnMain(manager, new Runnable() {
            @Override
            public void run() {
                // Data for the ASR stage holds a single entry: ASR mapped to the final text.
                Map<SessionType, Object> param = SessionManager2.toMap(new Pair[]{
                        new Pair<SessionType, Object>(SessionType.ASR, message)
                });
                if (interceptor != null) {
                    // The returned result is read directly, so the interceptor has to return an
                    // object. Its onIntercept and onComplete are passed on whichever path is
                    // taken.
                    SessionManager2.InterceptResult interceptResult = interceptor.intercept(SessionType.ASR, param);
                    if (!SessionManager2.InterceptResult.isIntercepted(interceptResult)) {
                        finishWithResult(message, SessionManager2.InterceptResult.getOnIntercept(interceptResult), SessionManager2.InterceptResult.getOnComplete(interceptResult));
                    } else {
                        finishWithoutResult(SessionManager2.InterceptResult.getOnIntercept(interceptResult), SessionManager2.InterceptResult.getOnComplete(interceptResult));
                    }
                } else {
                    // Without an interceptor, the text always goes on to NLU.
                    finishWithResult(message, null, null);
                }
            }
        });
    }

    @Override
    public void onSpeechBegin() {
        if (!SessionManager2.isSessionIdActive(manager, sessionId)) {
            return;
        }
        SessionManager2.postOnMain(manager, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSpeechBegin();
                }
                for (SessionManager2.SessionListener l : manager.listeners) {
                    l.onSpeechBegin();
                }
            }
        });
    }

    @Override
    public void onSpeechEnd() {
        if (!SessionManager2.isSessionIdActive(manager, sessionId)) {
            return;
        }
        SessionManager2.postOnMain(manager, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSpeechEnd();
                }
                for (SessionManager2.SessionListener l : manager.listeners) {
                    l.onSpeechEnd();
                }
            }
        });
    }

    @Override
    public void onVolumeChanged(final int volume) {
        if (!SessionManager2.isSessionIdActive(manager, sessionId)) {
            return;
        }
        SessionManager2.postOnMain(manager, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVolumeChanged(volume);
                }
                for (SessionManager2.SessionListener l : manager.listeners) {
                    l.onVolumeChanged(volume);
                }
            }
        });
    }
}
