/*
 * Handles the retry button on StoryListFragment2's error view. A click detaches the listener so
 * repeated taps do nothing while a reload runs. It then calls loadAdsAndStories with an
 * AdRetryConsumer, which attaches the listener again when the load finishes, whether it succeeded
 * or failed.
 */
package com.renberia.app.module.story.fragment;

import android.view.View;

public class AdRetryListener implements android.view.View.OnClickListener {

    public final StoryListFragment2 fragment;

    public AdRetryListener(StoryListFragment2 fragment) {

        this.fragment = fragment;
    }

    public static void invokeRetry(AdRetryListener listener) {
        listener.bindRetry();
    }

    private void bindRetry() {
        fragment.errorView.getPositiveView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only reacts while the error view is on screen. The listener stays attached after the
        // error view is hidden, so clicks at other times are ignored.
        if (fragment.errorView.getVisibility() == View.VISIBLE) {
            fragment.errorView.getPositiveView().setOnClickListener(null);
            fragment.loadAdsAndStories(new AdRetryConsumer(this));
        }
    }

}
