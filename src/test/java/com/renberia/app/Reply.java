package com.renberia.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuservice.RequestCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One service call, waited for on the test thread (callbacks arrive on the HTTP pool):
 * run(c -> client.x(..., c)) sends it and fails on an error; or pass the Reply as the callback,
 * then await() for value or error, or ok() for the value.
 */
public class Reply<T> extends RequestCallback<T> {
    /**
     * A count of 1: the first reply releases await(), and a later callback would only overwrite
     * value and error.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    public T value;
    public QiWuError error;

    public interface Call<T> {
        void send(RequestCallback<T> callback);
    }

    public T run(Call<T> call) throws InterruptedException {
        call.send(this);
        return ok();
    }

    public Reply<T> await() throws InterruptedException {
        // Fails the test after 10 s instead of hanging when no callback comes.
        assertTrue("no reply", done.await(10, TimeUnit.SECONDS));
        return this;
    }

    public T ok() throws InterruptedException {
        await();
        // The error's text is the failure message, so a failed call shows the server's error.
        assertNull(error == null ? null : error.toString(), error);
        return value;
    }

    @Override
    public void onSuccess(T response) {
        end(response, null);
    }

    @Override
    public void onError(QiWuError e) {
        end(null, e);
    }

    /**
     * The fields are written before countDown, so the thread returning from await() sees them.
     */
    private void end(T response, QiWuError e) {
        value = response;
        error = e;
        done.countDown();
    }
}
