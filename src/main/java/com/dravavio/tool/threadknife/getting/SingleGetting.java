package com.dravavio.tool.threadknife.getting;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Get single value
 * 同步获取器
 *
 * @param <T> What Value Type you waiting for
 */

public abstract class SingleGetting<T> {
    private static final String TAG = "Getting";
    private T value;
    /**
     * Starts at one, so the first complete releases every waiter and later completes are refused.
     */
    private CountDownLatch latch = new CountDownLatch(1);
    private boolean finished;

    /**
     * Complete Task with result(Result null is acceptable)
     * 已带结果的姿势完成任务(结果null是可接受的)
     *
     * @param t Resule
     */
    public void complete(T t) {
        // Once a get has returned, even by timeout, results are dropped with only a log line.
        if (finished) {
            Log.e(TAG, "Has been finish.Can't complete");
        } else if (latch.getCount() == 0) {
            Log.e(TAG, "Has been completed.Cur t is " + (t == null ? "null" : t.toString()));
        } else {
            value = t;
            latch.countDown();
        }
    }

    /**
     * Wait for result with no timeout
     * 无超时等结果
     *
     * @return Result
     * @throws InterruptedException 当前线程被中断
     */
    public T get() throws InterruptedException {
        return getWithTimeout(null);
    }

    /**
     * Wait for result with timeout
     * 带时间长度的等结果
     *
     * @param timeout return at timeout
     * @return result
     * @throws InterruptedException 当前线程被中断
     */
    public T getWithTimeout(Integer timeout) throws InterruptedException {
        // A getter is single use; a second get throws even after a timeout.
        if (finished) {
            throw new RuntimeException("Only can get by once");
        } else {
            onStart();
            try {
                if (timeout == null) {
                    latch.await();
                } else {
                    latch.await(timeout, TimeUnit.MILLISECONDS);
                }
                // A nonzero count here means the wait ran out before complete, so the value is
                // still null.
                if (latch.getCount() > 0) {
                    onTimeout();
                }
            } catch (InterruptedException e) {
                onInterrupted();
                throw e;
            } finally {
                // Set on success, timeout and interrupt alike, so later complete calls are
                // ignored.
                finished = true;
            }
            return value;
        }
    }

    // 开始等
    public abstract void onStart();

    // 超时
    public void onTimeout() {

    }

    // 等待被中断
    public void onInterrupted() {

    }

}
