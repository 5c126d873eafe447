/*
 * Runs a PollListener's poll in a loop on one background thread, between onStart and onStop. Each
 * loop is registered in tasks under a random id and polls only while that id remains. stop removes
 * the oldest entry and interrupts its thread, so the loop ends after poll returns even if poll
 * ignores the interrupt.
 */
package com.dravavio.tool.threadknife.polling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * a poller
 */
public class TaskPoller {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, Future> tasks = new LinkedHashMap<>();
    private PollListener listener;

    public TaskPoller(PollListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries to reach the first one in the insertion order that LinkedHashMap keeps.
     */
    private <K, V> Map.Entry<K, V> firstEntry(Map<K, V> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        List<Map.Entry<K, V>> list = new ArrayList<>(map.entrySet());
        return list.get(0);
    }

    public void start() {
        // Does nothing while a loop is registered, so at most one is registered at a time.
        if (tasks.isEmpty()) {
            final String id = UUID.randomUUID().toString();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                    try {
                        while (!Thread.interrupted() && tasks.containsKey(id)) {
                            listener.poll();
                        }
                        throw new InterruptedException();
                    } catch (InterruptedException e) {
                        return;
                    } finally {
                        // Removing its own id lets a later start register again; onStop runs on
                        // every exit, including the interrupt return.
                        synchronized (tasks) {
                            tasks.remove(id);
                        }
                        listener.onStop();
                    }
                }
            };
            // Registered before it runs, so the loop's first check finds its id.
            FutureTask<Object> future = new FutureTask<>(runnable, null);
            tasks.put(id, future);
            // The executor has one thread, so a loop started right after stop waits until the
            // previous loop's finally block ends.
            executor.execute(future);
        }
    }

    public void stop() {
        if (!tasks.isEmpty()) {
            Future future = null;
            synchronized (tasks) {
                if (!tasks.isEmpty()) {
                    future = tasks.remove(firstEntry(tasks).getKey());
                }
            }
            if (future != null) {
                future.cancel(true);
            }
        }
    }
}
