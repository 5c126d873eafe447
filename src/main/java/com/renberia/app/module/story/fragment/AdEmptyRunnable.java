/*
 * Posted to the UI thread when no ads are returned. It starts the recommendation request through
 * AdLoadCallback and then reports true to the load's consumer.
 */
package com.renberia.app.module.story.fragment;

public class AdEmptyRunnable implements Runnable {
    public final AdLoadCallback adLoadCallback;

    public AdEmptyRunnable(AdLoadCallback adLoadCallback) {
        this.adLoadCallback = adLoadCallback;
    }

    @Override
    public void run() {
        AdLoadCallback.runRequestAds(adLoadCallback);
        adLoadCallback.callback.accept(true);
    }
}
