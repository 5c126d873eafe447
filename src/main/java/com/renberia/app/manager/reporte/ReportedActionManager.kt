/*
 * Sends each action name at most once to a delegate and to PushManager, remembering sent names as
 * SpHelper boolean flags keyed by the name itself. Once "Activiton", "initial_work_enter" and
 * "finish_n_rounds" are all flagged, "success_count" is sent once in the same way. init installs
 * DefaultReportedActionImpl as the delegate.
 */
package com.renberia.app.manager.reporte

import android.content.Context
import com.dravavio.tool.utils.LogUtils
import com.dravavio.tool.utils.SpHelper
import com.renberia.app.manager.PushManager

class ReportedActionManager : IReportedActionManager {
    companion object {
        val instance: ReportedActionManager by lazy { ReportedActionManager() }
    }

    /**
     * While this is null, actions still reach PushManager and get flagged, so a delegate set later
     * never receives them.
     */
    var iReportedActionManager: IReportedActionManager? = null

    override fun updateAction(action: String, data: String) {
        LogUtils.log("ReportedActionManager updateAction:${action}")
        if (!SpHelper.getInstance().getBoolean(action)) {
            iReportedActionManager?.updateAction(action, data)
            PushManager.reportEvent(action)
            SpHelper.getInstance().put(action, true)
        }
        // This runs on every call, so "success_count" goes out on whichever call flags the last of
        // the three.
        if (SpHelper.getInstance().getBoolean("Activiton")
            && SpHelper.getInstance().getBoolean("initial_work_enter")
            && SpHelper.getInstance().getBoolean("finish_n_rounds")
        ) {
            if (!SpHelper.getInstance().getBoolean("success_count")) {
                //通过后 通知后台
                iReportedActionManager?.updateAction("success_count", "")
                PushManager.reportEvent("success_count")
                SpHelper.getInstance().put("success_count", true)
            }
        }
    }

    override fun init(context: Context) {
        iReportedActionManager = DefaultReportedActionImpl()
        iReportedActionManager?.init(context)
    }
}
