/*
 * Coordinates the extras shown when a chat's history loads: the social-guide check done by
 * NoSocialGuideHandler, and loading the peer's post card. A presenter picked by an AB test does
 * the post loading. handleMsgHistories stores the current InviteCallback. It then runs the guide
 * check and the post load in an order that depends on whether the history already holds post
 * messages. The listener registered in init forwards guide events to whichever InviteCallback was
 * stored last. Events arriving before the first handleMsgHistories call do nothing. The remaining
 * public methods delegate to the guide handler or the presenter.
 */
package com.yy.im.module.room.post

import com.yy.appbase.abtest.newab.NAB
import com.yy.appbase.abtest.newab.NewABDefine
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.UserInfoBean
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.bbs.base.bean.postinfo.BasePostInfo
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.im.module.room.refactor.callback.InviteCallback
import com.yy.im.module.room.utils.NoSocialGuideHandler

class SocialPostDispatcher {

    private val tag = "SocialAndPostComponent"

    private val postUtils: NoSocialGuideHandler = NoSocialGuideHandler()

    /**
     * 按 AB 实验选择帖子卡片组件
     */
    private val postComponent: BasePostCardPresenter by lazy(LazyThreadSafetyMode.NONE) {

        // Any test value other than NAB.B selects PostInfoFetcher. The choice is made once, on
        // first use, and is not synchronized.
        when (NewABDefine.IM_UI_POSTS_IMPROVE1.test) {
            NAB.B -> {
                PostItemHandler()
            }
            else -> {
                PostInfoFetcher()
            }
        }

    }

    private var messagePage: InviteCallback? = null

    private var gameId: String = ""

    init {
        registerCallbacks()
    }

    private fun getPostComponent2() = postComponent

    /**
     * 处理聊天列表，主要处理has_social与has_post一起出现的情况
     *
     * @param scene
     * @param gameIdFromResult
     * @param messagePage
     */
    fun handleMsgHistories(scene: Int, source: Int, gameIdFromResult: String, targetUid: Long, msgHistories: List<IIMdata>, messagePage: InviteCallback) {

        this.gameId = gameIdFromResult
        this.messagePage = messagePage

        // Beans that are null are skipped. Only msgType 57 or 68 counts as a post.
        val hasPost = msgHistories.any { mdata ->
            val messageDBBean = mdata.getMessageDBBean()
            messageDBBean != null && (messageDBBean.msgType == 57 || messageDBBean.msgType == 68)
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag, "has post in msg: $hasPost")
        }

        // With a post already in history, the guide check runs first with true and the post load
        // follows. The post result is moved to the main thread, because onSessionLoaded may answer
        // on a worker thread.
        if (hasPost) {
            postUtils.checkSocialGuide(scene, targetUid, gameIdFromResult, msgHistories, true) {
                messagePage.setInviteEnabled(it)
                getPostComponent2().loadSessionPost(source, targetUid) { info ->
                    if (YYTaskExecutor.isMainThread()) {
                        sendPostInfo(source, targetUid, info, messagePage)
                    } else {
                        YYTaskExecutor.postToMainThread {
                            sendPostInfo(source, targetUid, info, messagePage)
                        }
                    }
                }
            }
        } else {
            // Without one, the post loads first and whether a post was found decides the guide
            // check. The card is then sent from inside the guide callback without a thread switch.
            getPostComponent2().loadSessionPost(source, targetUid) { unit ->
                postUtils.checkSocialGuide(scene, targetUid, gameIdFromResult, msgHistories, unit != null) {
                    messagePage.setInviteEnabled(it)
                    sendPostInfo(source, targetUid, unit, messagePage)
                }
            }
        }

    }

    /**
     * Returns the guide handler's hiSent flag as is.
     */
    fun hasMoreMessages() = postUtils.hiSent

    /**
     * Returns the guide handler's hiEnabled flag as is.
     */
    fun isLoading() = postUtils.hiEnabled

    /**
     * 刷新
     */
    fun refreshPosts() {
        // Only the guide handler's state is reset. The chosen presenter and the stored callback
        // are kept.
        postUtils.reset()
    }

    /**
     * 请求
     */
    fun fetchGuideTips(scene: Int, userBean: UserInfoBean?, peerBean: UserInfoBean?, callback: (text: String, uid: Int) -> Unit) {
        // The text and uid reach the callback through the guide handler.
        postUtils.loadHiContent(scene, userBean, peerBean, callback)
    }

    /**
     * 设置Post操作
     */

    fun handlePostMessage(postMessage: ImMessageDBBean) {
        getPostComponent2().onPostMessage(postMessage)
    }

    /**
     * With no post, the presenter may insert a recommended game instead of a card.
     */
    private fun sendPostInfo(source: Int, targetUid: Long, info: BasePostInfo?, messagePage: InviteCallback) {
        if (info == null) {
            getPostComponent2().checkInsertRecommendGame(source, targetUid, messagePage)
        } else {
            getPostComponent2().showPostCard(info, source, targetUid, messagePage)
        }
    }

    /**
     * Each event is forwarded to the current messagePage and is dropped while it is null.
     */
    private fun registerCallbacks() {
        postUtils.setListener(object : NoSocialGuideHandler.NoSocialGuideListener {
            override fun onFocusRecommend(gameId: String, l: Long, content: String) {
                messagePage?.showInviteDialog(l, gameId, content)
            }

            override fun onGuideShown(l: Long) {
                messagePage?.hideInvite(l)
            }

            override fun onHiContent(l: Long, emotionString: String) {
                messagePage?.showInviteTip(l, emotionString)
            }
        })
    }
}
