/*
 * Follows one playback batch started by queueTtsPlay, reporting the index of each item as it
 * starts and then the end of the batch. Item events are dropped once the batch's session id is no
 * longer active, for example after stopTts or after a newer queueTtsPlay cleared it. It writes the
 * manager's currentIndex and queue directly, so getCurrentIndex and getQueue reflect the batch. At
 * the end, the interceptor sees the ASR text, the NLU message and a TTS_PLAY entry, and decides
 * whether listeners receive onTtsComplete.
 */
package com.dravavio.qiwusession;

import android.util.Pair;

import com.dravavio.qiwuentity.ChatMessage;
import com.dravavio.qiwusession.SessionManager2.SessionType;

import java.util.List;
import java.util.Map;

/**
 * @describe：TtsCallback
 */


public class TtsCallback implements SessionManager.BatchListener {

    public final SessionManager2.SessionListener listener;
    /**
     * Dialogues queued for this batch, passed unchanged to every listener call so that an index
     * can be resolved against them.
     */
    public final List entities;
    public final SessionManager2.Interceptor interceptor;
    public final ChatMessage message;
    public final String asrText;
    public final SessionManager2 manager;

    public final int sessionId;

    public TtsCallback(SessionManager2 manager, int sessionId, SessionManager2.SessionListener listener, List entities, SessionManager2.Interceptor interceptor, String asrText, ChatMessage message) {
        this.manager = manager;
        this.sessionId = sessionId;
        this.listener = listener;
        this.entities = entities;
        this.interceptor = interceptor;
        this.asrText = asrText;
        this.message = message;
    }

    @Override
    public void onItem(final int index, int type, String msg) {
        if (!SessionManager2.isSessionIdActive(manager, sessionId)) {
            return;
        }
        // Progress is recorded on the manager before posting, so getCurrentIndex is updated before
        // the listeners run.
        manager.currentIndex = index;

        SessionManager2.postOnMain(manager, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTtsIndex(entities, index);
                }
                for (SessionManager2.SessionListener l : manager.listeners) {
                    l.onTtsIndex(entities, index);
                }
            }
        });
    }

    @Override
    public void onComplete() {
        // The position and queue are reset before the id check, so they are cleared even when this
        // batch is no longer active.
        manager.currentIndex = -1;
        manager.queue.clear();
        if (!SessionManager2.isSessionIdActiveSync(manager, sessionId)) {
            return;
        }

        // Releasing the id frees the TTS_PLAY slot, so the next queueTtsPlay sends no
        // onTtsQueueCleared for this batch.
        SessionManager2.releaseSessionsById(manager, sessionId);
        SessionManager2.postOnMain(manager, new Runnable() {
            @Override
            public void run() {
                // With no interceptor, listeners always get onTtsComplete.
                if (interceptor == null) {
                    notifyTtsComplete(null, null);
                    return;
                }
                // asrText is null when playback came from queueTts; the HashMap keeps that null
                // under ASR.
                Map<SessionType, Object> param = SessionManager2.toMap(new Pair[]{
                        new Pair<SessionType, Object>(SessionType.ASR, asrText),
                        new Pair<SessionType, Object>(SessionType.NLU, message),
                        new Pair<SessionType, Object>(SessionType.TTS_PLAY, new Object())
                });
                SessionManager2.InterceptResult interceptResult = interceptor.intercept(SessionType.TTS_PLAY, param);
                if (!SessionManager2.InterceptResult.isIntercepted(interceptResult)) {
                    notifyTtsComplete(SessionManager2.InterceptResult.getOnIntercept(interceptResult), SessionManager2.InterceptResult.getOnComplete(interceptResult));
                    return;
                }
                // Intercepted: the runnables still run, but no listener receives onTtsComplete.
                runTtsCallbacks(SessionManager2.InterceptResult.getOnIntercept(interceptResult), SessionManager2.InterceptResult.getOnComplete(interceptResult));
            }
        });
    }

    public void runTtsCallbacks(Runnable onIntercept, Runnable onComplete) {
        if (onIntercept != null) {
            onIntercept.run();
        }
        if (onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * Order: onIntercept, then the session listener, then the registered listeners in insertion
     * order, then onComplete.
     */
    public void notifyTtsComplete(Runnable onIntercept, Runnable onComplete) {
        if (onIntercept != null) {
            onIntercept.run();
        }
        if (listener != null) {
            listener.onTtsComplete(entities);
        }
        for (SessionManager2.SessionListener l : manager.listeners) {
            l.onTtsComplete(entities);
        }
        if (onComplete != null) {
            onComplete.run();
        }
    }
}
