/*
 * Completion callback for a retry reload that ignores the result and puts the retry listener back
 * on the error view's button.
 */
package com.renberia.app.module;

import androidx.core.util.Consumer;

public class ReattachCallback implements Consumer<Boolean> {
    private final RetryClickListener retryListener;

    public ReattachCallback(RetryClickListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void accept(Boolean flag) {
        RetryClickListener.reattachListener(retryListener);
    }
}
