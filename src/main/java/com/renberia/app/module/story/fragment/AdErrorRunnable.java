/*
 * Posted to the UI thread when the ad load fails. It switches the fragment's StateLayout to its
 * error child and reports false to the load's consumer.
 */
package com.renberia.app.module.story.fragment;

import com.dravavio.tool.utils.ResourceUtils;
import com.renberia.app.R;

public class AdErrorRunnable implements Runnable {
    public final AdLoadCallback adLoadCallback;

    public AdErrorRunnable(AdLoadCallback adLoadCallback) {
        this.adLoadCallback = adLoadCallback;
    }

    @Override
    public void run() {
        StoryListFragment.getStateLayout(adLoadCallback.fragment).showChildByTag(ResourceUtils.getString(R.string.state_tag_error));
        adLoadCallback.callback.accept(false);
        // onNoAd then clears the stored ads and posts AdEmptyRunnable. The request still goes out,
        // and the consumer is called a second time, now with true.
        adLoadCallback.onNoAd();
    }
}
