/*
 * Drives a simulated AI chat partner built from three red-dot tasks: a greeting, a smile and a
 * game invitation. Construction posts the greeting at 3 s and the invitation at 4 s and puts all
 * three tasks in one container. The smile is posted later by AiImLifeListener. Each task hides its
 * dot once run, and when the container's listener reports it is no longer visible, onDestroy
 * unregisters the life listener and stops the invitation. bind has to run before that happens,
 * because onDestroy reads the dispatcher that only bind sets.
 */
package com.yy.im.module.room.ai

import com.yy.appbase.analogai.AnalogAiModel
import com.yy.appbase.im.ImLifeEventDispatcher
import com.yy.appbase.reddot.IRedDotContainer
import com.yy.appbase.reddot.RedDot
import com.yy.appbase.reddot.RedDotContainer
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.ToastUtils
import com.yy.im.R

import java.util.Random

import net.ihago.social.api.aiencourage.ExtendKey
import net.ihago.social.api.aiencourage.InvokeType

@Suppress("EXPERIMENTAL_API_USAGE")
class AiPresenter {

    /**
     * AiImLifeListener also reads this task's visibility, so the smile waits until the greeting is
     * no longer pending.
     */
    internal lateinit var mSayHelloTask: RedDotTask
    internal lateinit var mSaySmileTask: RedDotTask     // AI 发送笑脸
    private lateinit var mImLifeEventDispatcher: ImLifeEventDispatcher
    private val mRedDotContainer: IRedDotContainer = RedDotContainer()

    // 邀请PK相关
    internal lateinit var mInvitePkTask: RedDotTask  // 执行-邀请pk

    /**
     * Stays 0 until bind, so a task that fires before bind sends its request with uid 0.
     */
    internal var aiUid: Long = 0

    /**
     * Only ever set to true in this code, which limits the smile to once per presenter.
     */
    internal var smileScheduled: Boolean = false     // AI是否调度了回复smile emoji任务

    /**
     * Lazy, so bind and onDestroy hand the same instance to the dispatcher and removal matches
     * what was added.
     */
    private val imLifeListenerDelegate by lazy { AiImLifeListener(this) }

    private fun getMImLifeListener2(): AiImLifeListener {

        return imLifeListenerDelegate
    }

    /**
     * The timers start here at construction, not in bind.
     */
    init {
        initRedDotTasks()
    }

    private fun initRedDotTasks() {
        // 3s 后AI发送消息
        mInvitePkTask = RedDotTask(RedDot.obtain(true), { this@AiPresenter.invitePk() })
        mSayHelloTask = RedDotTask(RedDot.obtain(true), { this@AiPresenter.sayHello() })
        mSaySmileTask = RedDotTask(RedDot.obtain(true), { this@AiPresenter.saySmile() })

        // The greeting runs 3000 ms after construction unless the task is removed first.
        YYTaskExecutor.postToMainThread(mSayHelloTask, 3000L)
        // 启动 AI 定时邀请用户pk任务
        startInvitePkTaskDelay()
        mRedDotContainer.addRedDot(mInvitePkTask)
        mRedDotContainer.addRedDot(mSayHelloTask)
        mRedDotContainer.addRedDot(mSaySmileTask)
        // The listener fires when the container as a whole turns invisible. It calls onDestroy,
        // which needs bind to have run.
        mRedDotContainer.addListener { isVisible ->
            if (!isVisible) {
                // 所有事件完成者release
                onDestroy()
            }
        }
    }

    fun bind(aiUid: Long, dispatcher: ImLifeEventDispatcher) {
        mImLifeEventDispatcher = dispatcher
        this.aiUid = aiUid
        // The presenter only starts reacting to chat events from this point.
        dispatcher.addOnImLifeListener(getMImLifeListener2())
    }

    private fun sayHello() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("AiPresenter", "sayHello %d", this.aiUid)
        }
        // nextInt(3) yields 0, 1 or 2, so each greeting has equal odds. The else branch exists
        // only so the when expression is complete.
        val greetingStr = when (Random().nextInt(3)) {
            0 -> ResourceUtils.getString(R.string.short_summary_im_ai_say_hello_a)
            1 -> ResourceUtils.getString(R.string.short_summary_im_ai_say_hello_b)
            2 -> ResourceUtils.getString(R.string.short_summary_im_ai_say_hello_c)
            else -> ResourceUtils.getString(R.string.short_summary_im_ai_say_hello_a)
        }
        // The greeting is sent as the value for the ForwardIMMsg key, with that key's numeric
        // value turned into a string.
        val extendKeyValMap = mapOf(ExtendKey.ForwardIMMsg.value.toString() to greetingStr)
        AnalogAiModel.getInstance()
            .requestAiBehavior(InvokeType.AiSendIMMsg.value, this.aiUid, extendKeyValMap, LoggingAiBehaviorCallBack("AiPresenter sayHello"))
        if (RuntimeContext.sIsDebuggable) {
            ToastUtils.showToast(RuntimeContext.sApplicationContext, "debug: AI 打招呼", 0)
        }
    }

    fun saySmile() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("AiPresenter", "saySmile %d", this.aiUid)
        }
        // Same request shape as sayHello, but with a fixed smile text in place of a random
        // greeting.
        val extendKeyValMap = mapOf(ExtendKey.ForwardIMMsg.value.toString() to "\uD83D\uDE00")
        AnalogAiModel.getInstance()
            .requestAiBehavior(InvokeType.AiSendIMMsg.value, this.aiUid, extendKeyValMap, LoggingAiBehaviorCallBack("AiPresenter saySmile"))
        if (RuntimeContext.sIsDebuggable) {
            ToastUtils.showToast(RuntimeContext.sApplicationContext, "debug: AI 发送smile emoji", 0)
        }
    }

    /**
    *@description 邀请pk相关
    **/
    private fun startInvitePkTaskDelay() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("AiPresenter", "startInvitePkTaskDelay")
        }
        // Removing before posting means repeated calls restart the 4000 ms wait rather than queue
        // a second invitation.
        YYTaskExecutor.removeTask(mInvitePkTask)
        YYTaskExecutor.postToMainThread(mInvitePkTask, 4000)
    }

    private fun invitePk() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("AiPresenter", "invitePk aiUid %d", this.aiUid)
        }
        AnalogAiModel.getInstance()
            .requestAiBehavior(InvokeType.AiInviteGame.value, this.aiUid, null, LoggingAiBehaviorCallBack("AiPresenter invitePk"))
        if (RuntimeContext.sIsDebuggable) {
            ToastUtils.showToast(RuntimeContext.sApplicationContext, "debug: AI 邀请pk", 0)
        }
    }

    /**
     * Removes the invitation whether or not it is queued and hides its dot, so the container
     * treats it as finished.
     */
    fun stopInvitePkTask() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("AiPresenter", "stopInvitePkTask")
        }
        YYTaskExecutor.removeTask(mInvitePkTask)
        // Without hiding the dot, the container would still count the invitation as pending.
        mInvitePkTask.setVisible(false)
    }

    fun onDestroy() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("AiPresenter", "onDestroy")
        }
        // Throws if bind was never called, because the dispatcher is lateinit.
        mImLifeEventDispatcher.removeOnImLifeListener(getMImLifeListener2())
        stopInvitePkTask()
    }
}
