/*
 * Reports actions through the com.bytedance.applog library: init builds a configuration from an
 * app key and channel, sets options on it and passes it with the context to the library, while
 * updateAction acts on only one action name.
 */
package com.renberia.app.manager.reporte

import android.content.Context
import com.bytedance.applog.a
import com.bytedance.applog.n

class ByteDanceReportedActionImpl : IReportedActionManager {
    override fun updateAction(action: String, data: String) {
        // Only "success_count" reaches the library; other actions, "Activiton" included, do
        // nothing here.
        if ("Activiton" == action) {
        } else if ("success_count" == action) {
            a.a0("key_behavior")
        }
    }

    override fun init(context: Context) {
        val appKey = "your_appid"
        val channel = "your_channel"
        val config: n = n(appKey, channel)
        config.v1(0)

        //打开debug调试开关
        a.G0(true)

        // 1 设置是否开启加密
        config.X0(true)

        // 2 设置是否开启圈选
        config.B0(true)
        // 3 设置是否开启自动采集H5数据
        config.C0(true)

        // sdk初始化 ，参数列表：上下文context、初始化信息
        a.N(context, config)
    }
}
