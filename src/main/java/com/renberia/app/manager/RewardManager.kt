/*
 * Turns chat replies into reward feedback. disReward takes the reply's dialogues and the award
 * commands, which are cached in AppCodeManager or requested when absent, and disMessages matches
 * each dialogue's text against those commands. On a match, disCmdData toasts the score. When a
 * Lottie URL is given, playLottieAnimation overlays a full-size animation on the passed group and
 * clears the group afterwards.
 */
package com.renberia.app.manager

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.text.TextUtils
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.dravavio.qiwuentity.ChatMessage
import com.dravavio.qiwuentity.Dialogue
import com.dravavio.qiwuentity.QiWuError
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AwardCmdBean
import com.dravavio.qiwuservice.RequestCallback
import com.dravavio.tool.utils.ToastUtils
import com.youth.banner.util.LogUtils

class RewardManager {
    private fun disCmdData(reward: AwardCmdBean, viewGroup: ViewGroup) {
        if (!TextUtils.isEmpty(reward.score)) {
            ToastUtils.showShort("恭喜获得${reward.score}积分")
        }
        if (!TextUtils.isEmpty(reward.lottieUrl)) {
            playLottieAnimation(reward.lottieUrl, viewGroup)
        }
    }

    /**
     * Each non-empty dialogue yields at most one reward: the first command in list order whose cmd
     * appears in the text wins. So with commands A and B both in the text, only A's reward is
     * given, while several dialogues can each trigger one.
     */
    private fun disMessages(dialogues: List<Dialogue>, awardCmdData: List<AwardCmdBean>, viewGroup: ViewGroup) {
        for (dialogue in dialogues) {
            if (TextUtils.isEmpty(dialogue.text)) {
                continue
            }
            for (awardCmd in awardCmdData) {
                if (dialogue.text.contains(awardCmd.cmd)) {
                    disCmdData(awardCmd, viewGroup)
                    break
                }
            }
        }
    }

    fun disReward(chatMessage: ChatMessage, rootView: ViewGroup) {
        val messages = chatMessage.messages
        LogUtils.i("RewardManager disReward messages:$messages")
        var awardCmdBeans = AppCodeManager.instance.awardCmdBean
        // When no cached commands exist, messages and rootView are captured and handled only after
        // the request succeeds; on error nothing is shown.
        if (awardCmdBeans == null) {
            AppCodeManager.instance.questAwardCmdData("",
                object : RequestCallback<List<AwardCmdBean>>() {
                    override fun onError(error: QiWuError?) {
                        LogUtils.i("error:$error")
                    }

                    override fun onSuccess(t: List<AwardCmdBean>) {
                        disMessages(messages, t, rootView)
                    }
                })
        } else {
            disMessages(messages, awardCmdBeans, rootView)
        }

    }

    /**
     * 播放Lottie动画
     * @param url Lottie动画的URL
     */
    private fun playLottieAnimation(url: String, viewGroup: ViewGroup) {
        // 创建LottieAnimationView
        val lottieView = LottieAnimationView(viewGroup.context)
        // The view fills the group with MATCH_PARENT in both directions, so the group serves as an
        // overlay layer for the animation.
        viewGroup.addView(
            lottieView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        )

        // 设置Lottie动画的URL
        try {
            // A composition that fails to load (Lottie reports it here, later) is handled like the
            // failure below.
            lottieView.setFailureListener {
                viewGroup.removeAllViews()
            }
            lottieView.setAnimationFromUrl(url)
            lottieView.playAnimation()
            lottieView.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    lottieView.removeAnimatorListener(this)
                    lottieView.cancelAnimation()
                    // This clears every child of the group, not only lottieView, so anything else
                    // added to the group is removed too; the failure and exception paths do the
                    // same.
                    viewGroup.removeAllViews()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            viewGroup.removeAllViews()
        }
    }

    companion object {
        val instance: RewardManager by lazy {
            RewardManager()
        }
    }
}
