package com.dravavio.tool.threadknife.threadswitcher;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A thread switcher for switching threads.
 */
public class ThreadSwitcher {

    /**
     * The name of main thread.
     */
    public static final String MAIN_THREAD_NAME = Looper.getMainLooper().getThread().getName();

    /**
     * The name of work thread.
     */
    @SuppressWarnings("unused")
    public static final String WORK_NAME = "work";

    /**
     * The name of io thread.
     */
    public static final String IO_NAME = "io";

    /**
     * Keyed by cacheName. Instances created with the same cacheName share one tag-to-handler map,
     * so they reuse each other's threads, and quitting from one instance quits them for all of
     * them.
     */
    private static final Map<String, Map<String, Pair<Handler, Thread>>> sharedSwitchers = new HashMap<>();

    /**
     * Set lazily by getHandlers to either the shared map for cacheName or a map private to this
     * instance.
     */
    private Map<String, Pair<Handler, Thread>> switchers;
    private boolean enabled = true;
    private String cacheName;
    /**
     * Shared by all instances so that every thread name is distinct. It is only advanced inside
     * nextThreadId, which holds the class lock.
     */
    private static int threadCounter;

    /**
     * Instances given equal cache names share threads per tag.
     */
    public ThreadSwitcher(String cacheName) {
        this.cacheName = cacheName;
    }

    /**
     * Without a cache name, the threads this instance starts belong to it alone.
     */
    public ThreadSwitcher() {
        // do nothing
    }

    private boolean hasHandler(String tag) {
        return getHandlers().containsKey(tag);
    }

    /**
     * Returns the cached pair for the name or creates one. The main thread's name maps onto the
     * main looper, so no thread is started for it. Any other name starts a new HandlerThread.
     */
    private synchronized Pair<Handler, Thread> obtainHandler(String name) {
        Map<String, Pair<Handler, Thread>> hs = getHandlers();
        synchronized (hs) {
            if (hs.containsKey(name)) {
                return hs.get(name);
            }

            if (MAIN_THREAD_NAME.equals(name)) {
                Pair<Handler, Thread> hNt = new Pair<>(new Handler(Looper.getMainLooper()), Looper.getMainLooper().getThread());
                hs.put(name, hNt);
                return hNt;
            }

            HandlerThread t = new HandlerThread(threadName(name));
            // start must come before getLooper. getLooper waits until the started thread has prepared
            // its looper.
            t.start();

            Pair<Handler, Thread> hNt = Pair.create(new Handler(t.getLooper()), t);
            hs.put(name, hNt);

            return hNt;
        }
    }

    private synchronized Map<String, Pair<Handler, Thread>> getHandlers() {

        if (switchers == null) {
            if (cacheName != null) {
                synchronized (sharedSwitchers) {
                    // A map is created once per cacheName and is never taken out of
                    // sharedSwitchers.
                    if (!sharedSwitchers.containsKey(cacheName)) {
                        sharedSwitchers.put(cacheName, new HashMap<String, Pair<Handler, Thread>>());
                    }
                    switchers = sharedSwitchers.get(cacheName);
                }
            } else {
                switchers = new HashMap<>();
            }
        }

        return switchers;
    }

    private static String threadName(String tag) {
        // For example, "ThreadSwitcher-0-io" and then "ThreadSwitcher-1-work". Re-creating a tag
        // after it is quit still gets a fresh number.
        return "ThreadSwitcher-" + nextThreadId() + "-" + tag;
    }

    private static synchronized int nextThreadId() {
        return threadCounter++;
    }

    private Pair<Handler, Thread> removeHandler(String tag) {
        Map<String, Pair<Handler, Thread>> handlerMap = getHandlers();
        synchronized (handlerMap) {
            return handlerMap.remove(tag);
        }
    }

    /**
     * Pause the handlers.
     */
    public void pause() {
        // Cleared first so that later posts are dropped instead of starting new threads.
        enabled = false;
        quitAll();
    }

    /**
     * Resume the handlers.
     */
    public void resume() {
        // No threads are restarted here. The next post for a tag creates its thread again.
        this.enabled = true;
    }

    /**
     * Post a runnable to the io thread.
     *
     * @param runnable The runnable
     */
    @SuppressWarnings("unused")
    public void postIo(Runnable runnable) {
        post(IO_NAME, runnable);
    }

    /**
     * Post a delayed runnable to the io thread.
     *
     * @param runnable The runnable
     * @param delay    The delay in milliseconds
     */
    @SuppressWarnings("unused")
    public void postIoDelayed(Runnable runnable, int delay) {
        postDelayed(IO_NAME, runnable, delay);
    }

    /**
     * Post a runnable to the main thread.
     *
     * @param runnable The runnable
     */
    @SuppressWarnings("unused")
    public void postMain(Runnable runnable) {
        post(MAIN_THREAD_NAME, runnable);
    }

    /**
     * Post a delayed runnable to the main thread.
     *
     * @param runnable The runnable
     * @param delay    The delay in milliseconds.
     */
    @SuppressWarnings("unused")
    public void postMainDelayed(Runnable runnable, int delay) {
        postDelayed(MAIN_THREAD_NAME, runnable, delay);
    }

    /**
     * Post a runnable to a specific thread.
     *
     * @param tag      The tag of thread
     * @param runnable The runnable
     */
    @SuppressWarnings("WeakerAccess")
    public void post(String tag, Runnable runnable) {
        if (!enabled) {
            return;
        }

        Pair<Handler, Thread> hNt = obtainHandler(tag);
        if (hNt != null) {
            Handler handler = hNt.first;
            Thread thread = hNt.second;

            // On the target thread the runnable runs synchronously, ahead of anything already
            // queued on that handler.
            if (Thread.currentThread() == thread) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }

    /**
     * Post a runnable to a specific thread in a delayed mode.
     *
     * @param tag      The tag of thread
     * @param runnable The runnable
     * @param delay    The delay in milliseconds
     */
    public void postDelayed(String tag, Runnable runnable, int delay) {
        if (!enabled) {
            return;
        }

        Pair<Handler, Thread> hNt = obtainHandler(tag);
        if (hNt != null) {
            Handler handler = hNt.first;
            // Unlike post, a delayed runnable is always queued, even when the caller is on the
            // target thread.
            handler.postDelayed(runnable, delay);
        }
    }

    /**
     * Post a runnable to the work thread.
     *
     * @param runnable The runnable
     */
    public void postWork(Runnable runnable) {
        post(WORK_NAME, runnable);
    }

    /**
     * Post a delayed runnable to the work thread.
     *
     * @param runnable The runnable
     * @param delay    The delay in milliseconds
     */
    public void postWorkDelayed(Runnable runnable, int delay) {
        postDelayed(WORK_NAME, runnable, delay);
    }

    /**
     * Quit all handler and their associated threads.
     */
    public void quitAll() {
        // iterate over a copy, since quit2 removes entries from the map
        for (String tag : new ArrayList<>(getHandlers().keySet())) {
            quit2(tag);
        }
    }

    /**
     * Clean the callbacks and messages for a handler.
     *
     * @param tag The tag of thread
     */
    public void quit2(String tag) {
        if (hasHandler(tag)) {
            // Removed from the map first, so a later post with this tag gets a fresh thread.
            Pair<Handler, Thread> hNt = removeHandler(tag);
            if (hNt != null) {
                Handler h = hNt.first;
                // A null token drops every pending runnable and message on this handler.
                h.removeCallbacksAndMessages(null);
                // the handler of main looper is unable to be finalized
                if (hNt.second != Looper.getMainLooper().getThread() &&
                        h.getLooper() != null) {
                    h.getLooper().quit();
                }
            }
        }
    }
}
