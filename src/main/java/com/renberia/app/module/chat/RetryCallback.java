/*
 * Consumer passed to loadStoryDetail; when called, it rebinds the retry click through its
 * ErrorRetryListener, whatever the Boolean says.
 */
package com.renberia.app.module.chat;

import androidx.core.util.Consumer;

/**
 * 重新恢复点击
 */
public class RetryCallback implements Consumer<Boolean> {
    public final ErrorRetryListener listener;

    public RetryCallback(ErrorRetryListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Boolean data) {
        listener.bindRetryClick();
    }

}
