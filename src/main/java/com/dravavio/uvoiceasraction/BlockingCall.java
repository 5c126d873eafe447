/*
 * One-shot blocking result: getWithTimeout runs execute(), then waits on a one-count latch until
 * some thread calls complete(t), and returns the stored value.
 */
package com.dravavio.uvoiceasraction;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class BlockingCall<T> {
    private CountDownLatch latch = new CountDownLatch(1);
    private T value;
    private boolean consumed = false;

    /**
     * Keeps only the first value given before the result is taken; any later call, or a call after
     * getWithTimeout has run, is ignored.
     */
    public void complete(T t) {
        if(consumed){
            return;
        }
        if(latch.getCount() == 0){
            return;
        }
        value = t;
        latch.countDown();
    }
    public abstract void execute();
    public void onTimeout(){

    }
    public void onInterrupted(){

    }
    public T await() throws InterruptedException {
        return getWithTimeout(null);
    }

    /**
     * timeout is in milliseconds, and null waits without limit. On timeout, onTimeout runs and
     * value is returned, which is null unless complete ran in the meantime. consumed is set in
     * finally, so a second call throws even after an interruption.
     */
    public T getWithTimeout(Integer timeout) throws InterruptedException {
        if(consumed){
            throw new RuntimeException("Only can get by once");
        }
        execute();
        try {
            if(timeout == null){
                latch.await();
            }else{
                latch.await(timeout,TimeUnit.MILLISECONDS);
            }
            if(latch.getCount() > 0){
                onTimeout();
            }
        } catch (InterruptedException e) {
            onInterrupted();
            throw e;
        } finally {
            consumed = true;
        }

        return value;
    }
}
