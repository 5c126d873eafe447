/*
 * Posted to the UI thread after ads load and are stored in the fragment. It starts the
 * recommendation request and reports true to the load's consumer.
 */
package com.renberia.app.module.story.fragment;

public class AdSuccessRunnable implements Runnable {
    public final AdLoadCallback adLoadCallback;

    public AdSuccessRunnable(AdLoadCallback adLoadCallback) {
        this.adLoadCallback = adLoadCallback;
    }


    @Override
    public void run() {

        AdLoadCallback.runRequestAds(adLoadCallback);
        adLoadCallback.callback.accept(true);
    }
}
