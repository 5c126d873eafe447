/*
 * Runs lists of text items on background threads, one thread per batch, each keyed in a shared map
 * by a random id. For each item the worker reports it to a BatchListener and may first turn it
 * into text through the recognize session. It then passes non-empty text to the wakeup session and
 * blocks on a latch until that session ends or fails. Cancelling removes a batch's id from the map
 * and interrupts its thread, and the worker checks the map before each item and again before
 * calling onComplete.
 */
package com.dravavio.qiwusession;

import android.text.TextUtils;
import android.util.Pair;

import com.dravavio.qiwuentity.QiWuError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class SessionManager {

    /**
     * Maps each batch id to its worker thread, and a batch counts as live while its id is here.
     * Entries are added and removed under a lock on this map, but isRunning and the first checks
     * in cancelFirst and interruptFirst read it without the lock.
     */
    public final Map<String, Thread> threads = new HashMap<>();
    private RecognizeSession fetcher;
    private WakeupSession player;

    /**
     * Both values are read at run time for each item, so changing these statics affects batches
     * that are already running.
     */
    public static int resolveType = 1;
    public static int DEFAULT_TYPE = 0;

    public SessionManager(SessionBase.ParamsProvider paramsProvider) {
        fetcher = new RecognizeSession(paramsProvider);
        player = new WakeupSession(paramsProvider);
    }

    public static Pair<String, QiWuError> lookupPair(SessionManager manager, String q) throws InterruptedException {
        return manager.fetchPair(q);
    }

    public static QiWuError lookupEntity(SessionManager manager, String text) throws InterruptedException {
        return manager.fetchEntity(text);
    }

    public static WakeupSession getPlayer(SessionManager manager) {
        return manager.player;
    }

    /**
     * Returns the first entry in the map's iteration order, reached by copying the entries into a
     * list; for a HashMap this is not the order the batches were submitted.
     */
    private <K, V> Map.Entry<K, V> firstEntry(Map<K, V> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        return new ArrayList<>(map.entrySet()).get(0);
    }

    /**
     * Starts the wakeup session with the text and blocks until onWakeupEnd (result null) or
     * onError (result is that error). On interrupt it detaches the listener, resumes the session
     * and returns whatever was recorded, without rethrowing.
     */
    private QiWuError fetchEntity(String text) throws InterruptedException {
        final QiWuError[] res = new QiWuError[1];
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            player.setListener(new WakeupSession.WakeupListener() {
                @Override
                public void onWakeup() {

                }

                @Override
                public void onResult(String text) {

                }

                @Override
                public void onCommand() {

                }

                @Override
                public void onWakeupEnd() {
                    res[0] = null;
                    latch.countDown();
                }

                @Override
                public void onRecognizeEnd() {

                }

                @Override
                public void onProgress(long progress) {
                    // Each progress report pauses the wakeup session.
                    getPlayer(SessionManager.this).pauseWakeup();
                }

                @Override
                public void onError(QiWuError entity) {
                    res[0] = entity;
                    latch.countDown();
                }
            });
            player.startWakeup(text);
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            player.setListener(null);
            player.resumeWakeup();
        }
        return res[0];
    }

    /**
     * Blocks until the recognizer calls back once: onText yields (text, null) and onResult yields
     * (null, error). If interrupted, it cancels the recognizer and returns null when no callback
     * arrived.
     */
    private Pair<String, QiWuError> fetchPair(String q) throws InterruptedException {
        final Pair[] res = new Pair[1];
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            fetcher.recognize(q, new RecognizeSession.Callback() {
                @Override
                public void onText(String text) {
                    res[0] = new Pair(text, null);
                    latch.countDown();
                }

                @Override
                public void onResult(QiWuError entity) {
                    res[0] = new Pair<String, QiWuError>(null, entity);
                    latch.countDown();
                }
            });
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            fetcher.cancel();
        }
        return res[0];
    }

    public void submit(List<String> tasks, BatchListener listener) {
        List<Pair<Integer, String>> ts = new LinkedList<>();
        for (String text : tasks) {
            // Every item gets DEFAULT_TYPE, so plain submissions never go through recognition.
            ts.add(new Pair<>(DEFAULT_TYPE, text));
        }
        startTasks(ts, listener);
    }

    public void startTasks(final List<Pair<Integer, String>> tasks, final BatchListener listener) {
        final String taskId = UUID.randomUUID().toString();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tasks.size(); i++) {
                    // The id is gone once cancelFirst has run, so the batch stops before its next
                    // item.
                    if (!threads.containsKey(taskId)) {
                        break;
                    }
                    try {
                        int type = tasks.get(i).first;
                        String text = tasks.get(i).second;
                        listener.onItem(i, type, text);
                        // items of resolveType are recognized first; an error result skips the item
                        if (type == resolveType) {
                            Pair<String, QiWuError> pair = lookupPair(SessionManager.this, text);
                            // If recognition returns "hello", the wakeup session gets "hello". An
                            // error, a null pair or a null recognized text leaves nothing, so the
                            // item is skipped.
                            text = pair == null || pair.second != null ? "" : pair.first;
                        }
                        if (!TextUtils.isEmpty(text)) {
                            lookupEntity(SessionManager.this, text);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The id is rechecked and removed under the lock, so only one of cancelFirst and
                // the worker takes it, and onComplete never fires for a cancelled batch.
                if (threads.containsKey(taskId)) {
                    synchronized (threads) {
                        if (threads.containsKey(taskId)) {
                            threads.remove(taskId);
                            listener.onComplete();
                        }
                    }
                }
            }
        };
        Thread thread = new Thread(run);
        // The id is registered before start so that the worker's first check finds it.
        synchronized (threads) {
            threads.put(taskId, thread);
        }
        thread.start();
    }

    public void cancelFirst() {
        if (threads.isEmpty()) {
            return;
        }
        synchronized (threads) {
            if (!threads.isEmpty()) {
                threads.remove(firstEntry(threads).getKey()).interrupt();
            }
        }
    }

    public boolean isRunning() {
        return !this.threads.isEmpty();
    }

    /**
     * Interrupts without removing the id, so the batch continues with its next item and can still
     * report onComplete.
     */
    public void interruptFirst() {
        if (threads.isEmpty()) {
            return;
        }
        threads.get(firstEntry(threads).getKey()).interrupt();
    }

    public interface BatchListener {

        void onItem(int index, int type, String text);

        void onComplete();

    }

}
