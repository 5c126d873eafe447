package com.dravavio.tool.threadknife.getting;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Multi Getting
 * @param <T> value type
 */
public abstract class MultiGetting<T> {
    private static final String TAG = "TogetherGetting";
    private boolean finished;
    private CountDownLatch latch;
    /**
     * Results are kept sorted by key, and the same map is returned to the caller.
     */
    private Map<String,T> values = new TreeMap<>();

    /**
     * Complete once with result
     * @param key key of the value
     * @param value value
     */
    public synchronized void put(String key, T value) {
        if (finished) {
            Log.e(TAG, "Has been finish.Can't complete");
        } else if (values.containsKey(key)) {
            Log.e(TAG, key + " Has been completed.Cur value is " + (values.get(key) == null ? "null" : values.get(key).toString()));
        } else {
            values.put(key, value);
            latch.countDown();
        }
    }

    /**
     * The amount is how many distinct keys must be put before getAll returns.
     */
    public MultiGetting(int amount) {
        this.latch = new CountDownLatch(amount);
    }

    /***
     * get all value without timeout
     * @return all vlue by from key
     * @throws InterruptedException caller inturrupted
     */
    public Map<String,T> getAll() throws InterruptedException {
        return getAllWithTimeout(null);
    }

    /***
     * get all value with timeout
     * @return all result
     * @throws InterruptedException caller inturrupted
     */
    public Map<String,T> getAllWithTimeout(Integer timeout) throws InterruptedException{
        if (finished) {
            throw new RuntimeException("Only can get by once");
        } else {
            onStart();
            try {
                if (timeout == null) {
                    latch.await();
                } else {
                    latch.await(timeout,TimeUnit.MILLISECONDS);
                }
                // A count above zero means some keys never arrived; the returned map holds only
                // those that did.
                if (latch.getCount() > 0) {
                    onTimeout();
                }
            } catch (InterruptedException e) {
                onInterrupted();
                throw e;
            } finally {
                synchronized (this) {
                    finished = true;
                }
            }
            return values;
        }
    }


    // 开始等
    public abstract void onStart() ;
    // 超时
    public void onTimeout() {

    }
    // 等待被中断
    public void onInterrupted(){

    }
}
