/*
 * Rebinds the retry listener whenever a retry-triggered ad load reports, whatever the outcome.
 * After an error it runs twice, first for false and then for true.
 */
package com.renberia.app.module.story.fragment;

import androidx.core.util.Consumer;

public class ErrorRetryConsumer implements Consumer<Boolean> {
    public final ErrorRetryClickListener clickListener;

    public ErrorRetryConsumer(ErrorRetryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void accept(Boolean success) {
        ErrorRetryClickListener.restoreClickListener(clickListener);
    }
}
