/*
 * Runs as the completion callback of a story reload started by AdRetryListener, and puts that
 * listener back on the error view's retry button. It ignores the page it receives, which is null
 * when loading failed.
 */
package com.renberia.app.module.story.fragment;

import androidx.core.util.Consumer;

import com.dravavio.qiwuentity.WorkPage;

public class AdRetryConsumer implements Consumer<WorkPage> {

    public final AdRetryListener retryListener;

    public AdRetryConsumer(AdRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void accept(WorkPage workPage) {
        AdRetryListener.invokeRetry(retryListener);
    }

}
