/*
 * Request callback for one AdInfoQueryTask. It stores the work config in the manager's cache under
 * the task key, or null on error, then passes the same value to the task's consumer.
 */
package com.dravavio.ad;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings;
import com.dravavio.qiwuservice.RequestCallback;

public class AdInfoQueryCallback extends RequestCallback<AdSettings> {

    private final AdInfoQueryTask task;

    public AdInfoQueryCallback(AdInfoQueryTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(AdSettings settings) {
        synchronized (task.manager.adInfoCache) {
            // Clearing first leaves only the latest work id cached.
            task.manager.adInfoCache.clear();
            task.manager.adInfoCache.put(task.key, settings);
        }
        task.consumer.accept(settings);
    }

    @Override
    public void onError(QiWuError error) {
        synchronized (task.manager.adInfoCache) {
            task.manager.adInfoCache.clear();
            // The null marks a failure, so later lookups for this key reuse it instead of fetching
            // again.
            task.manager.adInfoCache.put(task.key, null);
        }
        task.consumer.accept(null);
    }
}
