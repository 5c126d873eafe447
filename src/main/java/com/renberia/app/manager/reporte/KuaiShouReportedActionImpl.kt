/*
 * Reports actions through TurboAgent: init builds a TurboConfig from the context with fixed app
 * id, name and channel and debug output off, then initialises TurboAgent with it; updateAction
 * maps two action names to TurboAgent calls and logs each one.
 */
package com.renberia.app.manager.reporte

import android.content.Context
import com.dravavio.tool.utils.LogUtils
import com.kwai.monitor.log.TurboAgent
import com.kwai.monitor.log.TurboConfig

class KuaiShouReportedActionImpl : IReportedActionManager {
    override fun updateAction(action: String, data: String) {
        // Any action besides these two is dropped without a log line.
        if ("Activiton" == action) {
            LogUtils.log("KuaiShouReportedActionImpl updateAction:${action}")
            TurboAgent.onAppActive()
        } else if ("success_count" == action) {
            LogUtils.log("KuaiShouReportedActionImpl updateAction:${action}")
            // The action name itself is passed, so the reported key is always "success_count".
            TurboAgent.reportKeyPathOptimization(action)
        }
    }

    override fun init(context: Context) {
        val turboConfig = TurboConfig.TurboConfigBuilder.create(context)
            .setAppId("your_app_id") //注册应用时会为应用分配唯一的 appid,该项必填。
            .setAppName("XiaoWuHuDongXiaoShui")//设置应用名称
            .setAppChannel("xiaowu")// 设置渠道名
            .setEnableDebug(false)//是否开启debug打印
            .build()
        //初始化
        TurboAgent.init(turboConfig)
    }
}
