/*
 * Retry handler for the chat error view: a click while the error view is visible unbinds itself
 * and reloads the story detail, and RetryCallback rebinds it through bindRetryClick.
 */
package com.renberia.app.module.chat;

import android.view.View;

public class ErrorRetryListener implements View.OnClickListener {

    public final ChatActivity activity;

    public ErrorRetryListener(ChatActivity activity) {
        this.activity = activity;
    }

    void bindRetryClick() {
        activity.errorView.getPositiveView().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (activity.errorView.getVisibility() == View.VISIBLE) {
            //加载期间移除点击
            activity.errorView.getPositiveView().setOnClickListener(null);
            activity.loadStoryDetail(new RetryCallback(this));
        }
    }

}
