/*
 * Supplies the shared thread pool that runs requests and an executor that runs tasks on the
 * Android main thread.
 */
package com.dravavio.tool.utils.http;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class HttpExecutors {
    private final static int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * Fixed size of twice the processor count plus one, so 4 cores give 9 threads. Up to 128 tasks
     * wait in the queue; past that, submit throws RejectedExecutionException under the default
     * policy.
     */
    private final static ExecutorService executorService = new ThreadPoolExecutor(
            cpuCount * 2 + 1,
            cpuCount * 2 + 1,
            30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(128),
            new ThreadFactory() {
                private final AtomicInteger counter = new AtomicInteger(1);

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    // Threads are numbered from 1 in creation order.
                    return new Thread(r, "http-pool-" + counter.getAndIncrement());
                }
            }
    );

    private final static Executor mainThreadExecutor = new Executor() {
        // A Handler on the main Looper queues each command to run on the main thread.
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            handler.post(command);
        }
    };

    public static Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }
}
