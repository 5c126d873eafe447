/*
 * Drives a voice turn through three stages, speech recognition, language understanding and spoken
 * playback, each backed by its own controller and reported to listeners on the main thread.
 * Starting a stage takes a fresh id from a shared counter and records it as that stage's active
 * id. The stage's callback object carries the id and ignores events once the id is gone. A
 * finished recognition starts understanding, and a finished understanding queues playback, unless
 * an interceptor called between stages withholds the result. Only one id is held per stage:
 * starting ASR or NLU while one runs is refused, while new playback replaces the running batch.
 */
package com.dravavio.qiwusession;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.dravavio.actionmanager.ActionManager;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.ChatMessage;
import com.dravavio.qiwuentity.Dialogue;
import com.dravavio.qiwuentity.QiWuError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @describe：开放接口设计
 */

public class SessionManager2 implements SessionBase.ParamsProvider {

    private static final String TAG = "SessionManager";
    
    /**
     * Stage names, also used as keys for active ids and for the data maps given to the
     * interceptor.
     */
    public enum SessionType {
        ASR, NLU, TTS_PLAY
    }


    /**
     * Callbacks for all stages. The manager code calls them from runnables posted to the main
     * handler, first on the per-session listener and then on each registered one.
     */
    public interface SessionListener {
        
        void onAsrStart();

        void onSpeechBegin();

        void onVolumeChanged(int volume);

        void onSpeechEnd();

        void onAsrPartial(String message);

        void onAsrError(QiWuError error);

        void onAsrFinish();

        void onAsrResult(String message);

        void onNluStart();

        void onNluResult(ChatMessage message);

        void onNluFinish();

        void onNluError(QiWuError error);

        void onTtsQueued(List<Dialogue> entities);

        void onTtsIndex(List<Dialogue> entities, int index);

        void onTtsQueueCleared(List<Dialogue> entities, int index);

        void onTtsComplete(List<Dialogue> entities);
    }

    /**
     * No-op implementation, so a listener can override only the callbacks it needs.
     */
    public static class SessionListenerAdapter implements SessionListener {

        @Override
        public void onAsrStart() {
            
        }

        @Override
        public void onSpeechBegin() {
            
        }

        @Override
        public void onVolumeChanged(int volume) {
            
        }

        @Override
        public void onSpeechEnd() {
            
        }

        @Override
        public void onAsrPartial(String message) {
            
        }

        @Override
        public void onAsrError(QiWuError error) {
            
        }

        @Override
        public void onAsrFinish() {
            
        }

        @Override
        public void onAsrResult(String message) {
            
        }

        @Override
        public void onNluStart() {
            
        }

        @Override
        public void onNluResult(ChatMessage message) {
            
        }

        @Override
        public void onNluFinish() {
            
        }

        @Override
        public void onNluError(QiWuError error) {
            
        }

        @Override
        public void onTtsQueued(List<Dialogue> entities) {
            
        }

        @Override
        public void onTtsIndex(List<Dialogue> entities, int index) {
            
        }

        @Override
        public void onTtsQueueCleared(List<Dialogue> entities, int index) {
            
        }

        @Override
        public void onTtsComplete(List<Dialogue> entities) {
            
        }
    }


    /**
     * The interceptor's answer: whether the stage's normal result is withheld, plus optional
     * runnables that run before and after the listener calls on either path.
     */
    public static class InterceptResult {
        
        private boolean intercepted;

        private Runnable onIntercept;

        private Runnable onComplete;

        /**
         * Leaves both runnables null, so only the intercepted flag has any effect.
         */
        public InterceptResult(boolean intercepted) {
            this.intercepted = intercepted;
        }

        public InterceptResult(boolean intercepted, Runnable onIntercept, Runnable onComplete) {
            this.intercepted = intercepted;
            this.onIntercept = onIntercept;
            this.onComplete = onComplete;
        }

        public static boolean isIntercepted(InterceptResult result) {
            return result.intercepted;
        }

        public static Runnable getOnIntercept(InterceptResult result) {
            return result.onIntercept;
        }

        public static Runnable getOnComplete(InterceptResult result) {
            return result.onComplete;
        }
    }


    /**
     * Called on the main thread when a stage finishes, with the outputs gathered so far keyed by
     * stage. For example, a recognition gives ASR alone, and an understanding reply gives ASR and
     * NLU.
     */
    public interface Interceptor {

        
        InterceptResult intercept(SessionType fromType, Map<SessionType, Object> data);
    }

    public RecordSession asrController;
    public SessionManager ttsController;
    public NlpSession nluController;
    public Interceptor interceptor;
    /**
     * Maps module name to action name. getParams returns it after filling in any missing modules.
     */
    public Map<String, String> config;
    /**
     * Extra request parameters handed to the next NLU request only, then cleared.
     */
    private final Map<String, String> pendingParams = new HashMap<>();
    /**
     * Index of the item playing in the current batch, or -1 when none is playing;
     * TtsCallback.onItem writes it.
     */
    public int currentIndex = -1;
    /**
     * Dialogues of the current playback batch.
     */
    public List<Dialogue> queue = new LinkedList<Dialogue>();

    /**
     * Static, so ids are shared across all stages. The first id issued is 1, and ids keep rising,
     * so a callback from an earlier session does not match a later one until the counter wraps.
     */
    private static final AtomicInteger sequence = new AtomicInteger(0);
    // Id of the running session per type; callbacks carrying another id are ignored
    private final Map<SessionType, Integer> activeSessions;

    /**
     * Registered listeners. A LinkedHashSet keeps registration order and ignores a listener added
     * twice.
     */
    public final Set<SessionListener> listeners = new LinkedHashSet<>();
    public Handler mainHandler;
    /**
     * Created eagerly when the class loads; the constructor builds the three controllers and the
     * main-looper handler.
     */
    private static SessionManager2 instance = new SessionManager2();

    /**
     * Null entries are skipped, and a later pair with the same key overwrites an earlier one. Null
     * or empty input gives an empty map.
     */
    private static <K, V> HashMap<K, V> pairsToMap(Pair<K, V>... entries) {
        HashMap<K, V> result = new HashMap<>();
        if (entries == null || entries.length == 0) {
            return result;
        }
        for (Pair<K, V> entry : entries) {
            if (entry != null) {
                result.put(entry.first, entry.second);
            }
        }
        return result;
    }

    private static int nextId() {
        return sequence.incrementAndGet();
    }

    /**
     * Always defers, even when called on the main thread, so listener calls run after the current
     * start or queue method has returned.
     */
    private void postToMain(Runnable r) {
        mainHandler.post(r);
    }


    /**
     * Replaces any id already recorded for this type, so callbacks holding the old id stop passing
     * the checks.
     */
    private void markActive(SessionType type, int id) {
        synchronized (activeSessions) {
            activeSessions.put(type, id);
        }
    }

    

    /**
     * Removes every stage whose active id equals id. The unlocked containsValue lets callers skip
     * the lock when there is nothing to remove, and the check is repeated under the lock. Entries
     * are copied first so removal does not disturb the iteration. Example: with ASR=4 and NLU=5,
     * clearing 4 leaves only NLU=5.
     */
    private void clearSessionsById(int id) {
        if (!activeSessions.containsValue(id)) {
            return;
        }
        synchronized (activeSessions) {
            if (!activeSessions.containsValue(id)) {
                return;
            }
            for (Map.Entry<SessionType, Integer> entry : new ArrayList<>(activeSessions.entrySet())) {
                if (entry.getValue().equals(id)) {
                    activeSessions.remove(entry.getKey());
                }
            }
        }
    }

    

    /**
     * Same double check as clearSessionsById, keyed by stage instead of by id.
     */
    private void clearSession(SessionType type) {
        if (!activeSessions.containsKey(type)) {
            return;
        }
        synchronized (activeSessions) {
            if (!activeSessions.containsKey(type)) {
                return;
            }
            activeSessions.remove(type);
        }
    }

    /**
     * Static bridges that let the callback classes reach the private checks and helpers; the Sync
     * variants read under the lock.
     */
    public static boolean isSessionIdActive(SessionManager2 manager, int id) {
        return manager.hasSessionId(id);
    }

    public static void postOnMain(SessionManager2 manager, Runnable runnable) {
        manager.postToMain(runnable);
    }

    public static boolean isSessionIdActiveSync(SessionManager2 manager, int id) {
        return manager.hasSessionIdSync(id);
    }

    public static void releaseSessionsById(SessionManager2 manager, int id) {
        manager.clearSessionsById(id);
    }

    /**
     * Raw types let callers pass an array built with new Pair[]{...}.
     */
    public static HashMap toMap(Pair[] pairs) {
        return pairsToMap(pairs);
    }

    private boolean hasSessionId(int id) {
        return activeSessions.containsValue(id);
    }

    private boolean isSessionActive(SessionType type) {
        return activeSessions.containsKey(type);
    }

    private boolean hasSessionIdSync(int id) {
        synchronized (activeSessions) {
            return activeSessions.containsValue(id);
        }
    }

    private boolean isSessionActiveSync(SessionType type) {
        synchronized (activeSessions) {
            return activeSessions.containsKey(type);
        }
    }

    /**
     * Private constructor: the single instance is obtained through getInstance.
     */
    private SessionManager2() {
        asrController = new RecordSession(this);
        nluController = new NlpSession(this);
        ttsController = new SessionManager(this);
        config = new HashMap<>();
        activeSessions = new HashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static SessionManager2 getInstance() {
        return instance;
    }

    public SessionManager getTtsController() {
        return ttsController;
    }

    public boolean isAsrActive() {
        return isSessionActive(SessionType.ASR);
    }

    /**
     * Asks the playback controller itself, not the active-session map.
     */
    public boolean isTtsBusy() {
        return ttsController.isRunning();
    }

    public void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    /**
     * Merged into config. Values given here win over what getParams would fill in, because it only
     * fills null entries.
     */
    public void addConfig(Map<String, String> map) {
        config.putAll(map);
    }

    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Merged under a lock and consumed by the next startNluSession.
     */
    public void addPendingParams(Map<String, String> map) {
        synchronized (pendingParams) {
            pendingParams.putAll(map);
        }
    }

    

    public void resetTts() {
        ttsController.interruptFirst();
    }

    

    public void resetAsr() {
        asrController.resetRecording();
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Map<String, String> getParams() {
        // Filled on use, so an instance made before ActionManager.init still finds the actions.
        for (String module : new String[]{ActionNames.ASR_MODULE, ActionNames.TTS_MODULE, ActionNames.NLU_MODULE, ActionNames.AUDIO_PLAY_MODULE}) {
            // A null from getPrimaryAction leaves the entry null, so the lookup is tried again on
            // the next call.
            if (config.get(module) == null) {
                config.put(module, ActionManager.getInstance().getPrimaryAction(module));
            }
        }
        return config;
    }

    /**
     * Plays a reply with no recognised text, using the shared interceptor and no per-session
     * listener.
     */
    public void queueTts(ChatMessage message) {
        queueTtsPlay(null, message, interceptor, null);
    }

    

    /**
     * Must run on the main thread or it throws. A running batch is cancelled first, and listeners
     * get onTtsQueueCleared with a copy of its dialogues and its last index. Both notices go
     * through the same handler, so that one arrives before onTtsQueued for the new batch.
     */
    public void queueTtsPlay(final String asrText, final ChatMessage message, final Interceptor interceptor, final SessionListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("beginQueueTTSPlay must be MainThread");
        }
        if (isSessionActive(SessionType.TTS_PLAY)) {
            final int currentIndex = this.currentIndex;
            final List<Dialogue> queue = new ArrayList<>(this.queue);
            // Clearing the old id first makes the old TtsCallback ignore anything the cancelled
            // batch still reports.
            clearSession(SessionType.TTS_PLAY);
            ttsController.cancelFirst();
            this.currentIndex = -1;
            this.queue.clear();
            
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onTtsQueueCleared(queue, currentIndex);
                    }
                    for (SessionListener l : listeners) {
                        l.onTtsQueueCleared(queue, currentIndex);
                    }
                }
            });
        }
        final int id = nextId();
        markActive(SessionType.TTS_PLAY, id);
        final List<Dialogue> entities = message.getMessages();
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTtsQueued(entities);
                }
                for (SessionListener l : listeners) {
                    l.onTtsQueued(entities);
                }
            }
        });

        // One play task per dialogue carries its voice URL, with a null URL replaced by an empty
        // string. Example: two dialogues, the second without a URL, give tasks (DEFAULT_TYPE,
        // url1) and (DEFAULT_TYPE, "").
        List<Pair<Integer, String>> list = new ArrayList<>();
        for (Dialogue entity : entities) {
            list.add(new Pair<>(SessionManager.DEFAULT_TYPE,
                    entity.getTextVoiceUrl() == null ? "" : entity.getTextVoiceUrl()));
        }
        // The batch is added to queue before playback is started with the new id's callback.
        queue.addAll(entities);
        ttsController.startTasks(list, new TtsCallback(this, id, listener, entities, interceptor, asrText, message));
    }

    public void startAsr() {
        startAsrSession(interceptor, null);
    }

    

    /**
     * Main thread only. A second call while ASR is active only logs and returns, so the earlier
     * recording keeps its listener and interceptor.
     */
    public void startAsrSession(final Interceptor interceptor, final SessionListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("beginSessionWithASR must be MainThread");
        }
        if (isSessionActive(SessionType.ASR)) {
            Log.d(TAG, "Can't beginASR,it is running");
            return;
        }
        final int id = nextId();
        markActive(SessionType.ASR, id);
        
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAsrStart();
                }

                for (SessionListener l : listeners) {
                    l.onAsrStart();
                }
            }
        });

        // The id travels in the callback. AsrCallback releases it on a final result or an error
        // and then starts NLU.
        asrController.startRecording(new AsrCallback(this, id, listener, interceptor));
    }

    @Deprecated
    public void queueTtsLegacy(ChatMessage message) {
        queueTtsPlayLegacy(null, message, interceptor, null);
    }

    

    /**
     * Unlike queueTtsPlay, this may be called from any thread, because everything, including the
     * onNluResult notice, runs inside a posted runnable.
     */
    @Deprecated
    public void queueTtsPlayLegacy(final String asrText, final ChatMessage message, final Interceptor interceptor, final SessionListener listener) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNluResult(message);
                }
                for (SessionListener l : listeners) {
                    l.onNluResult(message);
                }
                queueTtsPlay(asrText, message, interceptor, listener);
            }
        });
    }

    public void startNlu(String text) {
        startNluSession(text, interceptor, null);
    }

    

    /**
     * Main thread only, and refused while another NLU request is active. pendingParams are moved
     * into this request and cleared, so they apply once. Example: after addPendingParams({k=v})
     * the next request gets k=v and the one after gets none.
     */
    public void startNluSession(final String text, final Interceptor interceptor, final SessionListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("beginSessionWithNLU must be MainThread");
        }
        if (isSessionActive(SessionType.NLU)) {
            Log.d(TAG, "Can't beginNLU,it is running");
            return;
        }
        final int id = nextId();
        markActive(SessionType.NLU, id);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNluStart();

                }
                for (SessionListener l : listeners) {
                    l.onNluStart();
                }
            }
        });
        final Map<String, String> mapParams = new HashMap<>();
        // The first isEmpty is unlocked to skip the lock in the usual case; it is checked again
        // under the lock before copying.
        if (!pendingParams.isEmpty()) {
            synchronized (pendingParams) {
                if (!pendingParams.isEmpty()) {
                    mapParams.putAll(pendingParams);
                    pendingParams.clear();
                }
            }
        }
        nluController.request(text, mapParams, new NluCallback(this, id, text, interceptor, listener));
    }

    /**
     * Clearing the entry before cancelling means any callback the cancel triggers carries an
     * inactive id and is ignored; no listener is told about the stop.
     */
    public void stopAsr() {
        clearSession(SessionType.ASR);
        asrController.cancelRecording();
    }

    public void stopNlu() {
        clearSession(SessionType.NLU);
        nluController.cancel();
    }

    /**
     * Same order as stopAsr, and it also resets the index and queue. Listeners get no
     * onTtsQueueCleared here, unlike when queueTtsPlay replaces a batch.
     */
    public void stopTts() {
        clearSession(SessionType.TTS_PLAY);
        ttsController.cancelFirst();
        currentIndex = -1;
        queue.clear();
    }

    public RecordSession getAsrController() {
        return asrController;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns a copy, so callers cannot change the live queue.
     */
    public List<Dialogue> getQueue() {
        return new ArrayList<>(queue);
    }

    public NlpSession getNluController() {
        return nluController;
    }
    

}
