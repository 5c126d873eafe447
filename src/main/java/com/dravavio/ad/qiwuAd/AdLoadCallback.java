package com.dravavio.ad.qiwuAd;

import android.content.Context;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdMaterial;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ThreadUtils;

/**
 * 广告加载回调类
 * 用于处理广告配置获取成功或失败的回调
 */
class AdLoadCallback extends RequestCallback<AdMaterial> {
    /** 广告加载器引用 */
    final QiWuAdLoader adLoader;
    /** 上下文对象 */
    final Context context;
    /** 广告加载监听器 */
    final QiWuAdLoader.AdListener listener;
    
    /**
     * 构造函数
     * @param adLoader 广告加载器
     * @param context 上下文对象
     * @param listener 广告加载监听器
     */
    public AdLoadCallback(QiWuAdLoader adLoader, Context context, QiWuAdLoader.AdListener listener) {
        // Holds the loader, context and listener for the lifetime of the request, including across
        // the UI-thread hop.
        this.adLoader = adLoader;
        this.context = context;
        this.listener = listener;
    }
    
    /**
     * 广告配置获取成功回调
     * @param config 广告配置数据
     */
    @Override
    public void onSuccess(AdMaterial config) {
        // Reading the jump URL assumes the success payload is never null.
        LogUtils2.log("获取广告配置 " + config.getJumpUrl());

        // 在主线程中应用广告配置
        ThreadUtils.runOnUiThread(new ApplyConfigRunnable(this,config));
    }
    
    /**
     * 广告配置获取失败回调
     * @param error 错误信息
     */
    @Override
    public void onError(QiWuError error) {
    }
}
