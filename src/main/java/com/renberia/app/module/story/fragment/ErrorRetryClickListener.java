/*
 * Retry handler for the error view's positive button. A click while the error view is visible
 * unhooks the handler and reloads ads; ErrorRetryConsumer hooks it back when the load reports.
 */
package com.renberia.app.module.story.fragment;

import android.view.View;

public class ErrorRetryClickListener implements View.OnClickListener {
    public final StoryListFragment fragment;

    public ErrorRetryClickListener(StoryListFragment storyListFragment) {
        this.fragment = storyListFragment;
    }

    public static void restoreClickListener(ErrorRetryClickListener listener) {
        listener.bindClickListener();
    }

    private void bindClickListener() {
        StoryListFragment.getErrorView(fragment).getPositiveView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks while the error view is hidden do nothing.
        if (StoryListFragment.getErrorView(fragment).getVisibility() == View.VISIBLE) {
            // Unhooking first means repeated taps cannot start further loads before a result comes
            // back.
            StoryListFragment.getErrorView(fragment).getPositiveView().setOnClickListener(null);
            StoryListFragment.loadAds(fragment, new ErrorRetryConsumer(this));
        }
    }
}
