/*
 * Routes work either to the main thread through one Handler on the main looper or to background
 * threads. A cached pool runs independent tasks, and a single-thread executor runs tasks that must
 * keep their order. Both pools use daemon threads, so they do not keep the JVM from exiting.
 */
package com.dravavio.tool.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Every pool thread gets the same name, so thread dumps show ThreadUtils without telling the
     * two pools apart.
     */
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadUtils");
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * Creates threads on demand and reuses idle ones, so parallel tasks do not wait behind each
     * other in a queue.
     */
    private static final ExecutorService CACHED_POOL = Executors.newCachedThreadPool(DAEMON);

    /** One thread: tasks given to post run one after another, in order. */
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(DAEMON);

    /**
     * Only forwards run to the wrapped Runnable; a null one fails with NullPointerException when
     * run.
     */
    public static class Task implements Runnable {
        private final Runnable runnable;

        public Task(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            runnable.run();
        }
    }

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    /** Runs at once when called on the main thread, otherwise posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        // Comparing loopers detects the main thread; there the runnable runs synchronously, before
        // this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        // Always posts, even from the main thread, so the runnable runs no sooner than delayMillis
        // later.
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void post(Runnable runnable) {
        SERIAL.execute(runnable);
    }

    public static Executor getExecutor() {
        return CACHED_POOL;
    }

    public static ExecutorService getCachedPool() {
        return CACHED_POOL;
    }

    public static void runInBackground(Runnable runnable) {
        CACHED_POOL.execute(runnable);
    }

    public static void execute(Task task) {
        CACHED_POOL.execute(task);
    }
}
