/*
 * Work run on AdInfoManager's single-thread executor for one work id. It answers from the cache
 * when it can, else starts the fetch whose AdInfoQueryCallback fills the cache and calls the
 * consumer.
 */
package com.dravavio.ad;

import androidx.core.util.Consumer;

import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.tool.utils.LogUtils2;

public class AdInfoQueryTask implements Runnable {

    public final AdInfoManager manager;
    public final String key;
    /**
     * Untyped, so accept takes the cached AdSettings or null without a cast.
     */
    public final Consumer consumer;
    public AdInfoQueryTask(AdInfoManager manager, String key, Consumer consumer){
        this.manager = manager;
        this.key = key;
        this.consumer = consumer;
    }

    @Override
    public void run(){

        // Checked again here because an earlier queued task may have filled the key since
        // queryWorkInfo looked.
        if(manager.adInfoCache.containsKey(key)) {
            consumer.accept(manager.adInfoCache.get(key));
        }else{
            LogUtils2.log("查询作品信息");
            QiWuServiceClient.getInstance().fetchWorkDialogConfig(
                    key,
                    new AdInfoQueryCallback(this)
            );
        }
    }
}
