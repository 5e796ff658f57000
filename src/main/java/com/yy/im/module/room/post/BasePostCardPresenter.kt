/*
 * Builds the post card and its follow-up guide messages in a one-to-one chat. loadSessionPost
 * finds or creates the chat's session record in the global database box. It then hands that record
 * and its last post-request time to the subclass's onSessionLoaded, which supplies the post.
 * showPostCard turns that post into a card message; when no card can be built, it falls back to a
 * recommended-game message, and either path then adds a break-ice text. WhoHasSeenMeStore keeps a
 * step per target user, and each guide message is skipped once the stored step has reached its
 * level.
 */
package com.yy.im.module.room.post

import androidx.annotation.MainThread
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.data.ChatSessionDBBean
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.service.IDBService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.ResourceUtils
import com.yy.hiyo.bbs.base.bean.postinfo.BasePostInfo
import com.yy.hiyo.im.Utils
import com.yy.im.R
import com.yy.im.module.room.WhoHasSeenMeGuideStep
import com.yy.im.module.room.WhoHasSeenMeStore
import com.yy.im.module.room.refactor.callback.InviteCallback
import com.yy.im.module.room.utils.ImMessageFactory
import com.yy.im.module.whohasseenme.RecommendGameRepo
import com.yy.im.module.whohasseenme.WhoHasSeenMeNotifier
import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/**
 * Description: 帖子卡片构造基类
 */
abstract class BasePostCardPresenter {

    /**
     * Simple name of the runtime subclass, so log lines name the concrete presenter.
     */
    protected val tag = javaClass.simpleName

    /**
     * @param type 会话类型
     * @param targetUid 聊天目标UID
     * @param block 结果返回，可能为 null
     */
    open fun loadSessionPost(type: Int, targetUid: Long, block: (BasePostInfo?) -> Unit) {
        // The session id comes from the current account's uid and the target uid; a null or blank
        // id ends the lookup with a null result.
        val sessionId = Utils.getSessionId(AccountUtil.getUid(), targetUid)
        if (sessionId.isNullOrBlank()) {
            block(null)
            return
        }
        // Without the database service or a box of ChatSessionDBBean, the caller still gets its
        // callback, with null.
        val sessionBox = getSessionBox()
        if (sessionBox == null) {
            block(null)
            return
        }
        // block is called only from inside onSessionLoaded's callback, so a subclass that never
        // calls back leaves the caller without any result.
        loadSessionBean(sessionId, sessionBox) { box, bean: ChatSessionDBBean, lastReqPostTime ->
            onSessionLoaded(targetUid, box, bean, lastReqPostTime) {
                if (it == null) {
                    block(null)
                } else {
                    block(it)
                }
            }
        }
    }

    /**
     * Subclass hook: gets the box and the session record (lastReqPostTime is 0 for a record
     * created just now) and must report the post, or null, through block.
     */
    protected abstract fun onSessionLoaded(
        targetUid: Long,
        db: MyBox<ChatSessionDBBean>,
        dbBean: ChatSessionDBBean,
        lastReqPostTime: Long,
        block: (BasePostInfo?) -> Unit
    )

    /**
     * Looks up the session record by its index value; when none exists, a new record holding only
     * sessionId is added to the box and 0 is passed as the last request time.
     */
    private fun loadSessionBean(sessionId: String, box: MyBox<ChatSessionDBBean>, function: (MyBox<ChatSessionDBBean>, ChatSessionDBBean, Long) -> Unit) {
        box.getItemByIndex(sessionId, object : MyBox.IGetItemsCallBack<Any> {
            override fun onLoaded(list: ArrayList<Any>?) {
                // When the lookup answers on the main thread, the same find-or-create work is
                // handed to YYTaskExecutor.execute; otherwise it runs inline on the callback's
                // thread.
                if (YYTaskExecutor.isMainThread()) {
                    YYTaskExecutor.execute(Runnable {
                        val bean: ChatSessionDBBean
                        val time: Long
                        if (list.isNullOrEmpty()) {
                            bean = ChatSessionDBBean().apply { this.sessionId = sessionId }
                            box.addItem(bean)
                            time = 0L
                        } else {
                            // Only the first match is used, and the cast expects the box to return
                            // ChatSessionDBBean items.
                            bean = list[0] as ChatSessionDBBean
                            time = bean.lastReqPostTime
                        }
                        function(box, bean, time)
                    })
                } else {
                    val bean: ChatSessionDBBean
                    val time: Long
                    if (list.isNullOrEmpty()) {
                        bean = ChatSessionDBBean().apply { this.sessionId = sessionId }
                        box.addItem(bean)
                        time = 0L
                    } else {
                        bean = list[0] as ChatSessionDBBean
                        time = bean.lastReqPostTime
                    }
                    function(box, bean, time)
                }
            }
        })
    }

    private fun getSessionBox(): MyBox<ChatSessionDBBean>? {
        // Returns null when the service is missing or the box is not a MyBox; the generic argument
        // itself is not checked at runtime.
        val service = ServiceManagerProxy.getService(IDBService::class.java) as IDBService? ?: return null
        return service.boxForGlobal(ChatSessionDBBean::class.java) as? MyBox<ChatSessionDBBean>
    }


    /**
     * 插入破冰游戏推荐卡片
     * @see WhoHasSeenMeGuideStep
     */
    fun checkInsertRecommendGame(type: Int, targetUid: Long, vmCallback: InviteCallback) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag, "start check insert recommend game.")
        }
        // A step at or beyond the game-recommend level means the recommendation was already
        // pushed, so nothing is requested.
        if (WhoHasSeenMeStore.getStep(targetUid) >= WhoHasSeenMeGuideStep.FIRST_GAME_RECOMMEND.value) {
            return
        }
        // Only session type 12 gets a recommendation; every other type returns here, after the
        // step check.
        if (type != 12) {
            return
        }
        RecommendGameRepo.getRecommendGame(targetUid, object : ICommonCallback<String> {
            override fun onSuccess(data: String?, vararg ext: Any?) {
                // On a null or blank payload, only a log line is written; neither the message nor
                // the step is saved, so a later call may request again.
                if (data.isNullOrBlank()) {
                    MLog.error(tag, "getRecommendGame onSuccess but no data.")
                    return
                }
                vmCallback.updateInviteModel(ImMessageFactory.createGameRecommendMessage(data, targetUid))
                // The step is saved after the message is pushed; insertBreakIceNotice then adds
                // the second guide message unless its own step is already stored.
                WhoHasSeenMeStore.saveStep(targetUid, WhoHasSeenMeGuideStep.FIRST_GAME_RECOMMEND)
                insertBreakIceNotice(targetUid, vmCallback)
            }

            override fun onFail(errCode: Int, errMsg: String?, vararg ext: Any?) {
                // Failures are only logged, and the step is left unchanged.
                MLog.error(tag, "getRecommendGame onFail code: $errCode")
            }
        })
    }

    @MainThread
    protected fun insertBreakIceNotice(targetUid: Long, vmCallback: InviteCallback) {
        // Repeated calls stop here once the break-ice step is stored.
        if (WhoHasSeenMeStore.getStep(targetUid) >= WhoHasSeenMeGuideStep.SECOND_BREAK_ICE_NOTICE.value) {
            return
        }
        vmCallback.updateInviteModel(
            ImMessageFactory.createTextMessage(
                ResourceUtils.getString(R.string.tips_who_has_seen_me_break_ice),
                targetUid
            )
        )
        WhoHasSeenMeNotifier.showNotice()
        // Saving the step last marks both the text and the notice as done for this user.
        WhoHasSeenMeStore.saveStep(targetUid, WhoHasSeenMeGuideStep.SECOND_BREAK_ICE_NOTICE)
    }

    /**
     * 收到帖子消息回调
     * @param postMessage 消息体
     */
    open fun onPostMessage(postMessage: ImMessageDBBean) {}

    @MainThread
    fun showPostCard(basePostInfo: BasePostInfo, type: Int, targetUid: Long, vmCallback: InviteCallback) {
        // 帖子卡片
        val postCardMsg = (ImMessageFactory.createPostCardMessage(basePostInfo, targetUid, getItemVersion()))
        // A null card message falls back to the game recommendation, which adds its own break-ice
        // text on success.
        if (postCardMsg == null) {
            // 第一条推荐游戏，第二条文本引导
            checkInsertRecommendGame(type, targetUid, vmCallback)
            return
        }
        // The subclass hook runs before the card is pushed.
        onCardShown(targetUid, vmCallback)
        vmCallback.updateInviteModel(postCardMsg)
        // Marking the game-recommend step here keeps a later checkInsertRecommendGame from adding
        // a game card for this user.
        WhoHasSeenMeStore.saveStep(targetUid, WhoHasSeenMeGuideStep.FIRST_GAME_RECOMMEND)
        //注入提示文本
        insertBreakIceNotice(targetUid, vmCallback)
        //帖子卡片上报
        HiidoStatis.reportEvent(
            HiidoEvent.obtain()
                .eventId("20023799")
                .put("function_id", "im_post_card_show")
                .put("act_uid", targetUid.toString())
                .put("recommend_post_id", basePostInfo.postId.toString())
        )
    }

    /**
     * Empty by default; subclasses may add work here, which runs on the main thread when a card is
     * shown.
     */
    @MainThread
    protected open fun onCardShown(targetUid: Long, messagePage: InviteCallback) {
    }

    /**
     * The version passed to ImMessageFactory when the card message is built.
     */
    protected abstract fun getItemVersion(): PostItemVersion


}
