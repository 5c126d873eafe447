/*
 * Decides whether an advertisement should be shown when the app returns to the foreground. init
 * loads the ad settings, which may replace the default 30-second delay and the on-reopen switch.
 * pauseActivity starts a timer, and if no activity is tracked when it fires, the await flag is
 * raised. resumeActivity cancels that timer, reports whether all three conditions hold, and clears
 * the flag every time, so each true answer is used only once.
 */
package com.renberia.app.manager

import com.dravavio.ad.instance.AdStrategyManager
import com.dravavio.qiwuentity.AdvertisingConfig
import com.dravavio.qiwuentity.QiWuError
import com.dravavio.qiwuservice.RequestCallback
import com.dravavio.tool.utils.LogUtils2
import com.dravavio.tool.utils.ThreadUtils

class AwaitAdvertisingManager {

    /**
     * Milliseconds; init sets it from showSplashBackgroundTime, given in seconds, so 15 becomes
     * 15000. If the request fails, these defaults stay.
     */
    private var backgroundTime = 30 * 1000L
    /**
     * Starts true, so the first resume with an empty activity list can show an ad without any
     * earlier pause.
     */
    private var isOpenAwaitAd = true
    private var isOpenAd = true


    fun init() {
        LogUtils2.log("AdvertisingManager init")
        AppCodeManager.instance.questADConfig(object : RequestCallback<AdvertisingConfig>() {
            override fun onSuccess(advertisingConfig: AdvertisingConfig?) {
                LogUtils2.log("AdvertisingManager advertisingConfigBean:$advertisingConfig")
                AdStrategyManager.getInstance().setAdvertiseSettings(advertisingConfig)
                advertisingConfig?.adSetting?.let {
                    backgroundTime = it.showSplashBackgroundTime * 1000L
                    isOpenAd = it.isShowSplashAdOnRepoen
                }

            }

            override fun onError(error: QiWuError?) {

            }
        })
    }


    fun pauseActivity() {
        LogUtils2.log("AdvertisingManager pauseActivity")
        ThreadUtils.getMainHandler().postDelayed(awaitAdTask, backgroundTime)
    }


    /**
     * 返回木有界面 并且 isOpenAwaitAd = true 显示广告
     */
    fun resumeActivity(): Boolean {
        // Removing the pending task first means that a return within backgroundTime leaves the
        // flag as it was, so no ad is shown.
        ThreadUtils.getMainHandler().removeCallbacks(awaitAdTask)
        LogUtils2.log("AdvertisingManager resumeActivity isOpenAwaitAd：${isOpenAwaitAd}   ActivityControl.instance.isEmpty()：${ActivityControl.instance.isEmpty()}isOpenAd:$isOpenAd")
        if (isOpenAwaitAd && ActivityControl.instance.isEmpty() && isOpenAd) {
            isOpenAwaitAd = false
            return true
        }

        isOpenAwaitAd = false
        return false
    }



    private val awaitAdTask = Runnable {
        onAwaitAdTask()
    }


    private fun onAwaitAdTask() {
        if (ActivityControl.instance.isEmpty()) {
            isOpenAwaitAd = true
            LogUtils2.log("AdvertisingManager awaitAdTask isOpenAwaitAd：${isOpenAwaitAd}")
        }
    }


    companion object {
        val instance: AwaitAdvertisingManager by lazy {
            AwaitAdvertisingManager()
        }
    }
}
