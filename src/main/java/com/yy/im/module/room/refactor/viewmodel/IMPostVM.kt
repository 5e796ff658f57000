/*
 * Drives the post-quote banner, the invite tip and the say-hi button of a chat room, and sends an
 * automatic greeting when the room was opened from a post. Invite callbacks and history loading
 * feed the dispatcher-driven flow: each callback adds chat messages or shows views, then re-arms
 * one delayed greeting task. The mWaitAutoSayHi flag, armed in onInit, gates that task, and the
 * flag is cleared once the task runs or the model is destroyed. Any sent message goes to
 * checkAndClearSayHi, which may drop the tip and slide the button away. bindViews must be called
 * before the views can be shown or animated.
 */
package com.yy.im.module.room.refactor.viewmodel

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.extensions.onUi
import com.yy.appbase.data.ImMessageDBBean
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYImageView
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.channel.base.service.IBigFaceService
import com.yy.im.module.room.InteractiveEmojiViewManager
import com.yy.hiyo.im.IMPostData
import com.yy.hiyo.im.ImService
import com.yy.hiyo.im.base.IMsgSendListener
import com.yy.hiyo.im.base.ImMsgReqParam
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.hiyo.im.base.data.INewImData
import com.yy.hiyo.im.base.data.ImMsgScreenData
import com.yy.hiyo.im.base.data.ListDataState
import com.yy.im.R
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMViewModel
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.post.PostQuoteView
import com.yy.im.module.room.post.SocialPostDispatcher
import com.yy.im.module.room.refactor.callback.InviteCallback
import com.yy.im.module.room.utils.ImMessageFactory
import com.yy.im.module.room.utils.NoSocialGuideHandler

class IMPostVM : IMViewModel(), IMsgSendListener, InviteCallback {

    private var postQuoteView: PostQuoteView? = null
    private val postMessageManager = SocialPostDispatcher()
    private var btnHiGuide: YYImageView? = null
    private var autoSayHiMessage: ChatMessageData? = null

    /**
     * One shared instance is needed so that removeRunnableFromMainThread can cancel a pending post
     * of it; clearing the flag first makes it fire at most once per arming.
     */
    private val mAutoSayHiRunnable: Runnable by lazy(LazyThreadSafetyMode.NONE) {
        object: Runnable {
            override fun run() {
                mWaitAutoSayHi = false
                triggerSayHi()
            }
        }
    }

    private var mWaitAutoSayHi = false

    private fun checkAndClearSayHi() {
        // The tip and button are removed only when the dispatcher reports more messages, is
        // loading, or a tip is on screen; otherwise a send leaves them as they are.
        if (postMessageManager.hasMoreMessages() || postMessageManager.isLoading() || autoSayHiMessage != null) {
            postMessageManager.refreshPosts();
            // Sends may be made off the main thread (a post like is); the tip and button are views.
            onUi { removeAutoSayHiMessage() }
        }
    }

    override fun onInit(mvpContext: IMContext) {
        super.onInit(mvpContext)
        MLog.debug("IMViewModel", "onInit")
        val s = serviceManager.getService(ImService::class.java)
        s.sendService.addListener(this)
        // The greeting is armed only when the room carries a post, and nothing else in this class
        // sets the flag back to true.
        mWaitAutoSayHi = mvpContext.mMsgBundle.post != null
    }

    override fun setInviteEnabled(enable: Boolean) {
        if (enable) {
            // Enabling invites waits longer before greeting than the other paths, which use 500
            // ms.
            scheduleAutoSayHi(2500L)
        }else {
            scheduleAutoSayHi(500L)
        }
    }

    override fun showInviteDialog(uid: Long, gameId: String?, content: String?) {
        val chatMessageData = ImMessageFactory.createChatMessage(gameId, uid, content)
        mvpContext.imMsgVm.addChatMessage(chatMessageData)
        scheduleAutoSayHi(500L)
    }

    override fun showInviteTip(uid: Long, content: String?) {
        // The tip is added once, and only for rooms without a post; the delay is rescheduled
        // either way.
        if (autoSayHiMessage == null && mvpContext.mMsgBundle.post == null) {
            autoSayHiMessage = ImMessageFactory.createSayHiMessage(uid, content)
            mvpContext.imMsgVm.addChatMessage(autoSayHiMessage!!,false)
        }
        scheduleAutoSayHi(500L)
    }

    override fun updateInviteModel(chatMessage: ChatMessageData?) {
        if (mvpContext.mMsgBundle.post == null && chatMessage != null) {
            mvpContext.imMsgVm.addChatMessage(chatMessage)
        }
    }

    override fun hideInvite(uid: Long) {
        // The button slides in only for rooms without a post, and the guide event reported here
        // uses type 1.
        if (mvpContext.mMsgBundle.post == null) {
            btnHiGuide?.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(mContext, R.anim.hi_button_slide_in_left)
            animation.interpolator = DecelerateInterpolator()
            btnHiGuide?.startAnimation(animation) // 启动动画
            mvpContext.hiidoReportVM.postGuideEvent(
                NoSocialGuideHandler.GuideEvent(
                    1,
                    uid,
                    null,
                    null
                )
            )
        }
        scheduleAutoSayHi(500L)
    }

    override fun onSendOldMsg(imMsgResParam: ImMsgReqParam?, msgBean: ImMessageDBBean?) {
        checkAndClearSayHi()
    }

    override fun onSendMsg(imMsgResParam: INewImData?) {
        checkAndClearSayHi()
    }

    /**
     * The listener is removed before teardown, and the pending greeting is cancelled with its flag
     * cleared so a queued post cannot send after destroy.
     */
    override fun onDestroy() {
        MLog.debug("IMViewModel", "onDestroy")
        val s = serviceManager.getService(ImService::class.java)
        s.sendService.removeListener(this)
        super.onDestroy()
        serviceManager.getService(IBigFaceService::class.java).destroy()
        InteractiveEmojiViewManager.INSTANCE.release()
        mWaitAutoSayHi = false
        YYTaskExecutor.removeRunnableFromMainThread(mAutoSayHiRunnable)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        (mvpContext as IMContext).mMsgBundle.post?.let {
            showPostQuote(it)
        }
    }

    fun showPostQuote(imPostData: IMPostData) {
        postQuoteView?.visibility = View.VISIBLE
        postQuoteView?.bindData(imPostData)
    }

    fun onDbInit(histories: List<IIMdata>?) {
        MLog.debug("IMViewModel", "onDBInit")
        // Null histories are passed on as an empty list, and this model is passed as the last
        // argument, being both the send listener and the InviteCallback.
        val bundle = (mvpContext as IMContext).mMsgBundle
        postMessageManager.handleMsgHistories(
            bundle.pageScene, bundle.pageSource,
            bundle.gameId, mTargetUid, histories
                ?: emptyList(), this
        )
    }


    /**
     * The bundle's post is cleared at once, so later invite callbacks treat the room as having no
     * post, while the view itself is hidden on the main thread.
     */
    fun hidePostQuote() {
        (mvpContext as IMContext).mMsgBundle.post?.let {
            (mvpContext as IMContext).mMsgBundle.post = null
            YYTaskExecutor.postToMainThread(object : Runnable {
                override fun run() {
                    postQuoteView?.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Each call cancels the pending task and re-posts it, so the delay restarts from the latest
     * call. For example, a tip at 0 ms posts for 500 ms, and a hideInvite at 300 ms moves the
     * greeting to 800 ms.
     */
    private fun scheduleAutoSayHi(count:Long) {
        MLog.debug("IMViewModel", "checkNeedTriggerSayHi mWaitAutoSayHi: $mWaitAutoSayHi, delay: $count")
        if (mWaitAutoSayHi) {
            YYTaskExecutor.removeRunnableFromMainThread(mAutoSayHiRunnable)
            YYTaskExecutor.postToMainThread(mAutoSayHiRunnable, count)
        }
    }

    private fun triggerSayHi() {
        MLog.debug("IMViewModel", "triggerSayHi")
        // Either user info can be missing from the map, so the avatar and nick passed on below may
        // be null.
        val fromUserInfo = mvpContext.imUserInfoVM.userInfoMap[AccountUtil.getUid()]
        val toUserInfo = mvpContext.imUserInfoVM.userInfoMap[mTargetUid]
        postMessageManager.fetchGuideTips(
            mvpContext.mMsgBundle.pageScene,
            fromUserInfo,
            toUserInfo
        ) { message, type ->
            val guideEvent= NoSocialGuideHandler.GuideEvent(2, this@IMPostVM.mTargetUid, type, message)
            mvpContext.hiidoReportVM.postGuideEvent(guideEvent)
            mvpContext.imMsgVm.sendText(message, mTargetUid, toUserInfo?.avatar, toUserInfo?.nick)
        }
    }

    fun bindViews(postQuoteView: PostQuoteView?, btnHiGuide: YYImageView?) {
        this.btnHiGuide = btnHiGuide
        this.postQuoteView = postQuoteView
        // A tap greets immediately, whatever the state of mWaitAutoSayHi or the pending task.
        this.btnHiGuide?.setOnClickListener {
            triggerSayHi()
        }
    }

    fun handlePostMessage(postMessage:ImMessageDBBean) {
        postMessageManager.handlePostMessage(postMessage)
    }

    fun removeAutoSayHiMessage() {
        autoSayHiMessage?.let {
            (mvpContext as IMContext).imMsgVm
                .setScreenData(ImMsgScreenData(mutableListOf(it), ListDataState.DEL))
            autoSayHiMessage = null
        }
        // The button slides out only when it is visible, and it becomes GONE only when the
        // animation ends.
        if (btnHiGuide?.visibility == View.VISIBLE) {
            val animation = AnimationUtils.loadAnimation(mContext, R.anim.hi_button_slide_out_left)
            animation.interpolator = AccelerateInterpolator()
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    btnHiGuide?.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            btnHiGuide?.startAnimation(animation) // 启动动画
        }
    }

    companion object
}
