/*
 * Keeps server configuration shared across the app behind one lazily created instance: ad
 * attribution settings, teleprompter config and award command lists. The ad attribution,
 * teleprompter and award requests store their results in fields before passing them to an optional
 * caller callback, so the getters return null until the matching response has arrived. init does
 * not wait for its two requests. The teleprompter hint flag may therefore first be computed with
 * the one-day default window, and questTeleprompterConfig computes it again once the config
 * arrives. The push token upload runs separately, and only when a token exists and the client
 * reports a login.
 */
package com.renberia.app.manager

import android.text.TextUtils
import com.dravavio.push.PushManager
import com.dravavio.qiwuentity.ADRequirementBean
import com.dravavio.qiwuentity.AdvertisingConfig
import com.dravavio.qiwuentity.QiWuError
import com.dravavio.qiwuentity.TelePrompter
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AwardCmdBean
import com.dravavio.qiwuservice.QiWuServiceClient
import com.dravavio.qiwuservice.RequestCallback
import com.dravavio.tool.utils.LogUtils2
import com.dravavio.tool.utils.SpHelper
import com.renberia.app.manager.vitality.VitalityTimer

class AppCodeManager {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so every caller gets the same instance, created
         * on first access.
         */
        val instance: AppCodeManager by lazy { AppCodeManager() }
    }

    val TAG : String = "AppCodeManager"

    var awardCmdBean: List<AwardCmdBean>? = null

    /**
     * The cmd that produced the list in awardCmdBean; the two are compared together to decide
     * whether the cached list can be reused.
     */
    private var awardCmd: String? = null

    fun getAwardCmdData():List<AwardCmdBean>? = awardCmdBean

    var adRequirementBean: ADRequirementBean? = null

    var telePrompterConfigBean: TelePrompter? = null

    fun getTeleprompterConfig(): TelePrompter? = telePrompterConfigBean

    /**
     * Set only by initTeleprompterConfig and false before it first runs.
     */
    var isCanShowTeleprompter = false;

    /**
     * 是否显示提词器气泡提示
     */
    fun isCanShowTeleprompterHelp(): Boolean {
        return isCanShowTeleprompter
    }

    /**
     * app 初始化
     */
    fun init(){
        //app 初始化的时候，请求广告归因配置
        questADAscribeConfig(null)
        //app 初始化的时候，就去检查提词器展示气泡提示-
        questTeleprompterConfig(null)
        //检查提词器气泡提示是否可展示
        initTeleprompterConfig()

        startTime()
    }

    /**
     * 提词器展示检查
     */
    private fun initTeleprompterConfig() {
        val currentTimeMillis = System.currentTimeMillis()
        // The persisted flag makes only the first check ever record the start time, so later
        // launches measure from that first moment.
        if (!SpHelper.getInstance().getBoolean("isFirstShowHintHelp")) {
            SpHelper.getInstance().putLong("teleprompterHelpInitTime", System.currentTimeMillis())
            SpHelper.getInstance().putBoolean("isFirstShowHintHelp",true)
        }
        //服务端返回的有效时间
        val iconShowTimeOnServer = telePrompterConfigBean?.config?.tips?.iconDisplay
        // Example: an iconDisplay of 3600 seconds gives 3,600,000 ms; a null, zero or negative
        // value falls back to 86,400 seconds, which is 86,400,000 ms.
        val canShowTime =
            (if (iconShowTimeOnServer != null && iconShowTimeOnServer > 0) iconShowTimeOnServer * 1000 else 86400 * 1000L).toLong()
        //拿出初始时间
        val teleprompterHelpInitTime = SpHelper.getInstance().getLong("teleprompterHelpInitTime")
        LogUtils2.debug(
            TAG, "  currentTimeMillis:" + currentTimeMillis +
                    " teleprompterHelpInitTime:" + teleprompterHelpInitTime + " canShowTime:" + canShowTime
        )

        // Reset first so a true value from an earlier computation does not survive when the window
        // has since expired.
        isCanShowTeleprompter = false
        // 代表从来没有设置过，直接给 true， 展示
        if (teleprompterHelpInitTime < 0) {
            isCanShowTeleprompter = true

        }
       //未超时
        if (currentTimeMillis - teleprompterHelpInitTime < canShowTime) {
            isCanShowTeleprompter = true
        }
    }

    //时间监测
    private fun startTime() {
        // The timer is held only locally, and its listener only logs the elapsed app time.
        val vitalityTimer: VitalityTimer = VitalityTimer()
        vitalityTimer.setListener(object : VitalityTimer.TickListener {
            override fun onTick(minute: Int, second: Int) {
                LogUtils2.debug(TAG, "当前app启动：" + minute + " 分 " + second + " 秒")
            }
        })
        vitalityTimer.scheduleTick()
    }

    /**
     * 广告归因配置
     */
    fun questADAscribeConfig(apiCallback: RequestCallback<ADRequirementBean>?) {
        QiWuServiceClient.getInstance()
            .fetchAdRequirementSetting(object : RequestCallback<ADRequirementBean>() {
                override fun onSuccess(result: ADRequirementBean?) {
                    // Cached before forwarding; an error leaves the previous value in place.
                    adRequirementBean = result
                    apiCallback?.onSuccess(result)
                }

                override fun onError(error: QiWuError?) {
                    apiCallback?.onError(error)
                }
            })
    }

    /**
     * 广告请求
     */
    fun questADConfig(apiCallback: RequestCallback<AdvertisingConfig>?) {
        // Unlike the other requests, this result is passed through without being cached.
        QiWuServiceClient.getInstance().fetchAdSetting(object : RequestCallback<AdvertisingConfig>(){
            override fun onSuccess(result: AdvertisingConfig?) {
                apiCallback?.onSuccess(result)
            }

            override fun onError(error: QiWuError?) {
                apiCallback?.onError(error)
            }
        })
    }


    /**
     * 按 cmd 请求奖励指令数据，已有数据时不再请求
     */
    fun questAwardCmdData(cmd: String,apiCallback: RequestCallback<List<AwardCmdBean>>?) {

        // A list already cached for the same cmd is handed to the callback without a new request.
        if (awardCmdBean == null || cmd != awardCmd) {

            QiWuServiceClient.getInstance().fetchPlotRewards(cmd, object : RequestCallback<List<AwardCmdBean>>() {
                override fun onError(error: QiWuError?) {
                    LogUtils2.debug("error:" + error)
                    apiCallback?.onError(error)
                }

                override fun onSuccess(result: List<AwardCmdBean>?) {
                    // Only a non-null result replaces the list and its cmd, so the pair stays
                    // consistent for the reuse check.
                    if (result != null) {
                        awardCmdBean = result
                        awardCmd = cmd
                        apiCallback?.onSuccess(result)
                        LogUtils2.debug("awardCmdBean：" + awardCmdBean)
                    }
                }
            })

        } else {
            // Example: a second call with "a" after a successful "a" is answered from memory,
            // while a call with "b" fetches again.
            apiCallback?.onSuccess(awardCmdBean)
        }

    }

    /**
     * 提词器配置
     */
    fun questTeleprompterConfig(callback: RequestCallback<TelePrompter>?) {
        QiWuServiceClient.getInstance()
            .fetchOnStartConfig(object : RequestCallback<TelePrompter>() {
                override fun onError(error: QiWuError?) {
                    callback?.onError(error)
                }

                override fun onSuccess(result: TelePrompter?) {
                    // Stored before the recomputation below so it reads the new iconDisplay value.
                    telePrompterConfigBean = result
                    callback?.onSuccess(result)
                    initTeleprompterConfig()
                }
            })
    }

    /**
     * 上传推送 id
     */
    fun updatePushId() {
        val token2 = PushManager.getInstance().token2
        LogUtils2.debug(TAG, "updatePushId:" + token2)
        // Skips the upload when there is no token or when no user is logged in; both outcomes are
        // only logged.
        if (!TextUtils.isEmpty(token2) && QiWuServiceClient.getInstance().isLoggedIn) {
            QiWuServiceClient.getInstance().registerPushToken(token2, object : RequestCallback<Void?>() {
                override fun onSuccess(v: Void?) {
                    LogUtils2.debug("上传成功")
                }

                override fun onError(error: QiWuError?) {
                    LogUtils2.debug("上传失败：" + error?.info)
                }
            })
        }
    }


}
