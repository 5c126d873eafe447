/*
 * Retry handler for the main screen's error view. A click while the error view is visible detaches
 * this listener and reloads content, and ReattachCallback attaches it again when loading reports
 * back, so repeated taps cannot start overlapping reloads.
 */
package com.renberia.app.module;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public RetryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static void reattachListener(RetryClickListener retryListener) {
        retryListener.attachListener();
    }

    private void attachListener() {
        MainActivity.getErrorView(activity).getPositiveView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (MainActivity.getErrorView(activity).getVisibility() == View.VISIBLE) {
            MainActivity.getErrorView(activity).getPositiveView().setOnClickListener(null);
            MainActivity.loadContentThen(activity, new ReattachCallback(this));
        }
    }
}
