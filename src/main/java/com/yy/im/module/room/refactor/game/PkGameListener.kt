/*
 * Turns PK game responses and notifications for one IM chat with a single peer into invite-card
 * updates through GameInviteView, game launches through the game center service, and outgoing game
 * messages. On the inviting side, onPkGameImPkRes records the invite and sends the invite message,
 * and onPKGameAccptNotify later starts the game once the peer accepts. On the invited side,
 * onPkAcceptRes handles the reply to the local user's accept or decline. Both accept paths fetch
 * the two users' profiles asynchronously, then either start a 2V2 match or join a PK room, and
 * unregister this listener from the PK notify service once the game starts. Most handlers first
 * check that mvpContext is not destroyed and, where checked, that the IM window is current.
 */
package com.yy.im.module.room.refactor.game

import android.text.TextUtils
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.appsflyer.AppsFlyerEvent
import com.yy.appbase.appsflyer.AppsFlyerHelper
import com.yy.appbase.im.GameMessageModel
import com.yy.appbase.kvo.UserInfoKS
import com.yy.appbase.kvomodule.KvoModuleManager
import com.yy.appbase.kvomodule.module.UserInfoModule
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.service.callback.OnProfileCallback
import com.yy.appbase.ui.toast.TopToastUtils
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.StringUtils
import com.yy.base.utils.ToastUtils
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.hiyo.game.base.BaseGameReqBean
import com.yy.hiyo.game.base.GameNotificationDef
import com.yy.hiyo.game.base.IMGamePkAcceptNotifyBean
import com.yy.hiyo.game.base.IMGamePkCancelNotifyBean
import com.yy.hiyo.game.base.IMGamePkNotifyBean
import com.yy.hiyo.game.base.IMGameReqBean
import com.yy.hiyo.game.base.IMGameResBean
import com.yy.hiyo.game.base.IMPKAcceptResBean
import com.yy.hiyo.game.service.IGameCenterService
import com.yy.hiyo.game.service.IGameInfoService
import com.yy.hiyo.game.service.IGameInviteService
import com.yy.hiyo.game.service.bean.Game2V2MatchContext
import com.yy.hiyo.game.service.bean.GameContextDef
import com.yy.hiyo.game.service.bean.pkgame.PkGamePlayContext
import com.yy.hiyo.game.service.callback.IIMPKGameListener
import com.yy.im.R
import com.yy.im.chatim.IMContext
import com.yy.im.module.room.refactor.callback.GameInviteView
import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis
import common.ERet

/**
 * targetUid is the chat peer; it is the invite receiver and is used to pick the peer's profile out
 * of each two-user lookup.
 */
class PkGameListener(private val mvpContext: IMContext, private val targetUid: Long, private val callback: GameInviteView) : IIMPKGameListener {
    /**
     * Inside the anonymous OnProfileCallback objects, plain this would mean the callback, so this
     * reference is what gets passed to unregisterPKGameNotify.
     */
    private val self = this
    /**
     * When true, onPKGameAccptNotify skips its IM-window check; that handler sets it back to false
     * after a successful profile lookup, and this class only reads or clears it.
     */
    private var waitingAccept: Boolean = false

    /**
     * Handles the server reply to the local user's own PK invite request, and on a usable reply
     * turns it into a recorded invite plus an outgoing invite message.
     */
    override fun onPkGameImPkRes(imGameResBean: IMGameResBean?) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "mPkGameListener onPkGameImPkRes %s", imGameResBean?.pkId)
        }

        // The pkId log line above runs even for a null reply, which then ends here with no UI
        // change.
        imGameResBean ?: return

        val pkId = imGameResBean.pkId
        val gameId = imGameResBean.gameId

        // The PK invite card is shown before the game lookup and the code checks, so it still
        // appears when a later step returns early.
        callback.showPkInvite(gameId, pkId)

        val gameInfoService = ServiceManagerProxy.getServiceManager()?.getService(IGameInfoService::class.java)
        // An unknown gameId or a missing service stops the flow here, after the card has been
        // shown.
        val gameInfo = gameInfoService?.getGameInfoByGid(imGameResBean.gameId) ?: return

        // Codes 1011, 1010 and 1001 each end the flow with an error toast and a matching global
        // notification; any other code falls through to the invite path.
        if (imGameResBean.code == 1011) {
            TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.tips_game_full), 1)
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(GameNotificationDef.GAME_FULL))
            return
        }
        if (imGameResBean.code == 1010) {
            TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.game_maintening), 1)
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(GameNotificationDef.GAME_MAINTAINING))
            return
        }
        if (imGameResBean.code == 1001) {
            TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.nogame_matchfail_tip), 1)
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(GameNotificationDef.GAME_MATCH_NOT_HAVE))
            return
        }

        // Earlier invite state and dialogs are cleared before the new invite card is drawn below.
        callback.resetInvite()
        callback.dismissAll()

        callback.showGameInvite(gameInfo, pkId, null)

        // Records the invite with the local user as sender, targetUid as receiver, the pkId and
        // the current time; onPKGameAccptNotify later requires this pkId to be present through
        // isGameInviteExist and then removes it.
        ServiceManagerProxy.getServiceManager()?.getService(IGameInviteService::class.java)?.addGameInvite(
                gameInfo,
                AccountUtil.getUid(),
                targetUid, pkId, 1, System.currentTimeMillis(), 0, imGameResBean.isGoldGame)

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "开始发送邀请")
        }
        //邀请游戏的消息
        val model = GameMessageModel()
        model.pkId = pkId
        // Type 0 is used for this invite message, and the decline reply in onPkAcceptRes uses type
        // 2. The receiver here comes from the reply bean, while the recorded invite above uses the
        // constructor's targetUid.
        model.type = 0
        model.toUserId = imGameResBean.targetUid
        model.fromUserId = AccountUtil.getUid()
        model.gameId = imGameResBean.gameId
        model.gameName = gameInfo.gname
        model.setImGameInviteSource(callback.getInviteStatus())
        model.precipitationSource = callback.getInviteType()
        // The version is set only when modulerVer is non-empty; Integer.valueOf throws
        // NumberFormatException for non-numeric text such as "1.2".
        if (!TextUtils.isEmpty(gameInfo.modulerVer)) {
            model.gameVersion = Integer.valueOf(gameInfo.modulerVer)
        }
        model.setInviteType(1)
        // If no user info comes back, the message is sent without sender name, avatar and sex.
        val userInfoBean = ServiceManagerProxy.getServiceManager()?.getService(IUserInfoService::class.java)
                ?.getUserInfo(AccountUtil.getUid(), null)
        if (userInfoBean != null) {
            model.fromUserName = userInfoBean.nick
            model.fromUserAvatar = userInfoBean.avatar
            model.fromUserSex = userInfoBean.sex
        }
        // The invite message is sent off the calling thread through SendPkMsgRunnable3.
        YYTaskExecutor.execute(SendPkMsgRunnable3(model))
        //add AppsFlyer
        AppsFlyerHelper.INSTANCE.reportEvent(AppsFlyerEvent(AppsFlyerEvent.INVITE_GAME_NUM))
        //add hiido打点
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20042069")
                .put("function_id", "start_game_invite_click").put("gid", gameInfo.gid)
                .put("invite_source", "1")
                .put("invite_type", "1"))

    }


    /**
     * 邀请游戏结果通知, im pk服接受对方邀请加入游戏返回的数据
     */
    override fun onPkAcceptRes(acceptRes: IMPKAcceptResBean?) {
        // Logs first, so a null reply is still logged before it is ignored.
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "mPkGameListener onPkAcceptRes %s", acceptRes?.pkId)
        }

        // Once the IM context is destroyed, the result is dropped and no card, toast or message is
        // produced.
        if (mvpContext.isDestroy()) {
            return
        }
        // 100 为 IM 窗口
        if (mvpContext.getWindowType() != 100) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "当前窗口不是IM界面，不处理onPkAcceptRes")
            }
            return
        }

        // The null check comes after the window check, so a null reply outside the IM window logs
        // the window message and returns there.
        acceptRes ?: return

        val gameInfo = ServiceManagerProxy.getServiceManager()?.getService(IGameInfoService::class.java)
                ?.getGameInfoByGid(acceptRes.gameId) ?: return

        // An expired invite only refreshes the card and shows a cancelled-invitation toast posted
        // to the main thread; no game starts and no reply is sent.
        if (acceptRes.code == ERet.kRetErrImPkInviteOutOfDate.value) {
            callback.showInviteResult(gameInfo, acceptRes.pkId)
            YYTaskExecutor.postToMainThread(Runnable { ToastUtils.showToast(mvpContext.context, ResourceUtils.getString(R.string.im_invitation_canceled_tips), 20) })
            return
        }
        // The model is filled and sent only in the decline branch.
        val model = GameMessageModel()
        if (acceptRes.isAccept) {
            // The lookup asks for exactly two uids, so any result whose size is not two is handled
            // as an invalid game.
            val beans = mutableListOf<Long>()
            beans.add(targetUid)
            beans.add(AccountUtil.getUid())
            val userInfoModule = KvoModuleManager.getModule(UserInfoModule::class.java) as UserInfoModule
            userInfoModule.getUserInfos(beans, object : OnProfileCallback {
                override fun onSuccess(id: Int, userInfoKSList: MutableList<UserInfoKS>?) {
                    if (userInfoKSList == null || userInfoKSList.size != beans.size) {
                        showGameInvalidToast()
                        return
                    }
                    var me: UserInfoKS? = null
                    var other: UserInfoKS? = null
                    // Entries are matched by uid, and the own uid is tested first. If targetUid
                    // equals the own uid, both entries land in me and other stays null, which ends
                    // in the invalid toast.
                    for (ks in userInfoKSList) {
                        if (ks != null) {
                            if (ks.uid == AccountUtil.getUid()) {
                                me = ks
                            } else if (ks.uid == targetUid) {
                                other = ks
                            }
                        }
                    }
                    if (me == null || other == null) {
                        showGameInvalidToast()
                        return
                    }
                    // The card is made visible and shows the result before either launch path
                    // runs.
                    callback.setInviteVisible(true)
                    callback.showInviteResult(gameInfo, acceptRes.pkId)
                    // 7 为 2V2 匹配模式
                    if (gameInfo.gameMode == 7) {
                        // The 2V2 path copies gameInfo.ext into the match context, then sets the
                        // peer profile and pkId; the listener is unregistered right after
                        // matchGame, whatever that call does.
                        val context = Game2V2MatchContext(GameContextDef.JoinFrom.FROM_IM)
                        if (gameInfo.ext != null) {
                            context.addAllKV(gameInfo.ext)
                        }
                        context.friendUserInfo = other
                        context.pkId = acceptRes.pkId
                        val gameService = ServiceManagerProxy.getServiceManager()?.getService(IGameCenterService::class.java)
                        gameService?.matchGame(gameInfo, context, null)

                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info(TAG, "onWindowDetach解绑游戏监听")
                        }
                        val inviteService = ServiceManagerProxy.getServiceManager()?.getService(IGameInviteService::class.java)
                        inviteService?.pkGameInviteService?.unregisterPKGameNotify(self)
                    } else {
                        // The non-2V2 path builds a room context from the reply's resource url and
                        // roomid, and registers both profiles keyed by their uids.
                        val context = PkGamePlayContext(GameContextDef.JoinFrom.FROM_IM)
                        context.gameUrl = acceptRes.resource.url
                        context.gameInfo = gameInfo
                        context.roomId = acceptRes.resource.roomid
                        context.updateUserInfo(me.uid, me)
                        context.updateUserInfo(other.uid, other)
                        //拓展字段，额外信息
                        context.addExtendValue("isGoldGame", acceptRes.isGoldGame)
                        context.addExtendValue("game_from", GameContextDef.GameFrom.GAME_ACCEPT_GAME.id)
                        val gameService = ServiceManagerProxy.getServiceManager()?.getService(IGameCenterService::class.java)
                        // The listener is unregistered only when joinGame returns 0; a missing
                        // service or any other result leaves it registered for later
                        // notifications.
                        gameService?.joinGame(gameInfo, context)?.let {
                            if (it == 0) {
                                if (MLog.isLogLevelBlowInfo()) {
                                    MLog.info(TAG, "onWindowDetach解绑游戏监听")
                                }
                                val inviteService = ServiceManagerProxy.getServiceManager()?.getService(IGameInviteService::class.java)
                                inviteService?.pkGameInviteService?.unregisterPKGameNotify(self)
                            }
                        }
                    }
                    // Runs after either launch path, whether or not the game started.
                    callback.clearInvite()
                }

                // A failed profile lookup shows the same invalid-game toast as a bad result.
                override fun onFail(id: Int, msg: String, response: String) {
                    showGameInvalidToast()
                }

                override fun id(): Int = 0
            })
        } else {
            // The user declined: the card shows it as a rejected invite, and the peer is told.
            callback.showInviteResult(gameInfo, acceptRes.pkId)
            // Decline path: the card is updated first, then a type 2 message for this pkId is sent
            // to targetUid on a background task.
            callback.updateGameState(1, false, false)
            model.pkId = acceptRes.pkId
            model.type = 2
            model.toUserId = targetUid
            model.fromUserId = AccountUtil.getUid()
            model.gameId = acceptRes.gameId
            model.gameName = gameInfo.gname
            if (!TextUtils.isEmpty(gameInfo.modulerVer)) {
                model.gameVersion = Integer.valueOf(gameInfo.modulerVer)
            }
            YYTaskExecutor.execute(SendPkMsgRunnable3(model))
        }
    }

    /**
     * Generic PK notifications need no handling in this chat.
     */
    override fun onPKGameNotify(imGameResBean: IMGamePkNotifyBean) {}


    /**
     * 好友接受pk召集消息
     */
    override fun onPKGameAccptNotify(acceptNotify: IMGamePkAcceptNotifyBean?) {
        // A null bean, an empty gameId or a destroyed context is ignored before anything is
        // logged.
        acceptNotify ?: return
        if (StringUtils.isEmpty(acceptNotify.gameId) || mvpContext.isDestroy) return

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "mPkGameListener onPKGameAcceptNotify %s", acceptNotify.pkId)
        }
        // The IM-window requirement applies only while waitingAccept is false.
        if (!waitingAccept) {
            if (mvpContext.getWindowType() != 100) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "当前窗口不是IM界面，不处理onPKGameAcceptNotify")
                }
                return
            }
        }
        // An unknown gameId ends the flow without any toast.
        val gameInfo = ServiceManagerProxy.getServiceManager()?.getService(IGameInfoService::class.java)
                ?.getGameInfoByGid(acceptNotify.gameId) ?: return

        // Same two-user lookup as onPkAcceptRes, except that a missing me or other returns
        // silently and a failed lookup does nothing.
        if (acceptNotify.isAccept) {
            val beans = mutableListOf<Long>()
            beans.add(targetUid)
            beans.add(AccountUtil.getUid())
            val userInfoModule = KvoModuleManager.getModule(UserInfoModule::class.java) as UserInfoModule
            userInfoModule.getUserInfos(beans, object : OnProfileCallback {
                override fun onSuccess(id: Int, userInfoKSList: MutableList<UserInfoKS>?) {
                    if (userInfoKSList == null || userInfoKSList.size != beans.size) {
                        showGameInvalidToast()
                        return
                    }
                    var me: UserInfoKS? = null
                    var other: UserInfoKS? = null
                    for (ks in userInfoKSList) {
                        if (ks != null) {
                            if (ks.uid == AccountUtil.getUid()) {
                                me = ks
                            } else if (ks.uid == targetUid) {
                                other = ks
                            }
                        }
                    }

                    if (me == null || other == null) {
                        return
                    }

                    val inviteService = ServiceManagerProxy.getServiceManager()?.getService(IGameInviteService::class.java)

                    // The game starts only if this pkId is still recorded as a pending invite;
                    // otherwise only a debug line is logged.
                    if (inviteService != null && inviteService.isGameInviteExist(acceptNotify.pkId)) {
                        callback.setInviteVisible(true)
                        // This debug line is written only when the log level is not above debug.
                        if (!MLog.isLogLevelAboveDebug()) {
                            MLog.debug(TAG, "othersJoinYourGameInvite")
                        }
                        callback.showInviteResult(gameInfo, acceptNotify.pkId)

                        if (gameInfo.gameMode == 7) {

                            val context = Game2V2MatchContext(GameContextDef.JoinFrom.FROM_IM)
                            if (gameInfo.ext != null) {
                                context.addAllKV(gameInfo.ext)
                            }
                            // The 2V2 match context carries the pkId and the peer profile, and the
                            // listener is unregistered right after matchGame, as in onPkAcceptRes.
                            context.pkId = acceptNotify.pkId
                            context.friendUserInfo = other
                            context.addExtendValue("game_from", GameContextDef.GameFrom.GAME_INVITE_JOIN.id)
                            context.addExtendValue("game_from", GameContextDef.GameFrom.GAME_BE_INVITE_JOIN.id)
                            val gameService = ServiceManagerProxy.getServiceManager()?.getService(IGameCenterService::class.java)
                            gameService?.matchGame(gameInfo, context, null)

                            if (MLog.isLogLevelBlowInfo()) {
                                MLog.info(TAG, "onWindowDetach解绑游戏监听")
                            }
                            inviteService.pkGameInviteService?.unregisterPKGameNotify(self)

                        } else {
                            // The room context is built from the notification's resource and both
                            // profiles, with the game marked as joined from an accepted invite.
                            val context = PkGamePlayContext(GameContextDef.JoinFrom.FROM_IM)
                            context.gameUrl = acceptNotify.resource.url
                            context.gameInfo = gameInfo
                            context.roomId = acceptNotify.resource.roomid
                            context.updateUserInfo(me.uid, me)
                            context.updateUserInfo(other.uid, other)
                            //拓展字段，额外信息
                            context.addExtendValue("isGoldGame", acceptNotify.isGoldGame)
                            context.addExtendValue("game_from", GameContextDef.GameFrom.GAME_BE_INVITE_JOIN.id)
                            val gameService = ServiceManagerProxy.getServiceManager()?.getService(IGameCenterService::class.java)
                            // Unregistering again depends on joinGame returning 0.
                            gameService?.joinGame(gameInfo, context)?.let {
                                if (it == 0) {
                                    if (MLog.isLogLevelBlowInfo()) {
                                        MLog.info(TAG, "onWindowDetach解绑游戏监听")
                                    }
                                    inviteService.pkGameInviteService?.unregisterPKGameNotify(self)
                                }
                            }
                        }
                    } else {
                        if (!MLog.isLogLevelAboveDebug()) {
                            MLog.debug("DEBUG", "game invite is not exist, ignore========")
                        }
                    }
                    // These steps run after any lookup with two entries, whether or not a game was
                    // started, so the recorded invite for this pkId is always removed at this
                    // point.
                    if (waitingAccept) {
                        waitingAccept = false
                    }
                    ServiceManagerProxy.getServiceManager()?.getService(IGameInviteService::class.java)
                            ?.removeGameInvite(acceptNotify.pkId)
                }

                override fun onFail(id: Int, msg: String, response: String) {
                }

                override fun id(): Int = 0
            })
        } else {
            // Only refuseType 1 produces a toast; other refusals are silent.
            if (acceptNotify.refuseType == 1L) {
                ToastUtils.showToast(mvpContext.context, ResourceUtils.getString(R.string.tips_game_friend_not_support), 1)
            }
        }
    }

    /**
     * Cancel notifications are accepted and then ignored.
     */
    override fun onPKGameCancelNotify(imGameResBean: IMGamePkCancelNotifyBean?) {
        imGameResBean ?: return

    }


    /**
     * After the local cancel is confirmed, a live context lets the game view model allow leaving
     * the page again.
     */
    override fun onPkCancelRes() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onPkCancelRes")
        }
        //已销毁，不响应
        if (mvpContext.isDestroy) return

        mvpContext.gameVM.canGoOtherPageVM2()
    }


    /**
     * Only IMGameReqBean failures are forwarded, and only while the context is alive; the input
     * view model gets the failed game's id.
     */
    override fun onPkFail(gameReqBean: BaseGameReqBean?) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onPkFail")
        }
        if (gameReqBean is IMGameReqBean) {
            if (!mvpContext.isDestroy) {
                mvpContext.imInputVm.onPkGameFail(gameReqBean.getGameId())
            }
        }
    }

    /**
     * Skips the toast once the context is destroyed, and posts it to the main thread so that
     * profile callbacks can call this from any thread.
     */
    private fun showGameInvalidToast() {
        if (mvpContext.isDestroy) {
            return
        }
        YYTaskExecutor.postToMainThread(Runnable { ToastUtils.showToast(mvpContext.context, ResourceUtils.getString(R.string.game_invalid), 20) })
    }

    companion object {
        /**
         * Log tag shared by every MLog call in this class.
         */
        private val TAG = "PkGameListener"
    }
}
