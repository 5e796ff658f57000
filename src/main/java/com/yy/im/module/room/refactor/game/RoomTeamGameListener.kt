/*
 * Handles the server results of team-game invite signalling for a one-to-one chat with the user
 * iInviteUid, turning each result into room view updates, toasts, global notifications or the
 * start of a team match. Most handlers look up the game by id through IGameInfoService and stop,
 * or do little more than log, when it is not found. When the invite is sent, it is recorded in
 * IGameInviteService under the teamId. The accept-notification handler later checks and removes
 * that record before it starts a match. Both places that start a match afterwards unregister this
 * listener from the team invite service.
 */
package com.yy.im.module.room.refactor.game

import android.content.Context
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.UserInfoBean
import com.yy.appbase.im.GameMessageModel
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.service.callback.OnProfileListCallback
import com.yy.appbase.ui.toast.TopToastUtils
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.StringUtils
import com.yy.base.utils.ToastUtils
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.hiyo.game.base.GameNotificationDef
import com.yy.hiyo.game.base.teamgame.TeamInviteResCodeHelper
import com.yy.hiyo.game.base.teamgame.TeamModeHelper
import com.yy.hiyo.game.service.IGameCenterService
import com.yy.hiyo.game.service.IGameInfoService
import com.yy.hiyo.game.service.IGameInviteService
import com.yy.hiyo.game.service.bean.GameContextDef
import com.yy.hiyo.game.service.bean.GameTeamMatchContext
import com.yy.hiyo.game.service.callback.IIMTeamGameListener
import com.yy.hiyo.im.ImDataFactory
import com.yy.hiyo.im.ImService
import com.yy.im.R
import com.yy.im.chatim.IMContext
import com.yy.im.module.room.refactor.callback.GameInviteView
import okhttp3.Call

class RoomTeamGameListener(
    private val mvpContext: IMContext,
    private val iInviteUid: Long,
    private val roomCallback: GameInviteView
) : IIMTeamGameListener {
    /**
     * Kept so the anonymous OnProfileListCallback below can unregister this listener, because
     * inside that object `this` refers to the callback rather than the listener.
     */
    private val teamGameListener: IIMTeamGameListener = this

    /**
     * im 发送邀请信令返回成功
     *
     * @param gameId    游戏id
     * @param teamId   房间id
     */
    override fun onTeamGameImInviteSuccessRes(gameId: String?, teamId: String?, gameTemplate: Int) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onTeamGameImInviteSuccessRes gameId=%s, teamId", gameId, teamId)
        }

        // An empty teamId returns before any view update or invite record, so a result with no
        // team shows nothing.
        if (StringUtils.isEmpty(teamId)) {
            return
        }

        // Runs before the game lookup, so the PK invite is shown even when the game id is unknown
        // to IGameInfoService.
        roomCallback.showPkInvite(teamId, gameId)

        ServiceManagerProxy.getServiceManager()?.getService(
            IGameInfoService::class.java
        )?.getGameInfoByGid(gameId)?.let {
            // The mode shown is resolved from the game info and the template id sent with the
            // result.
            roomCallback.showGameInvite(it, teamId, TeamModeHelper.getModeInfoById(it, gameTemplate))

            // Records the invite with the current user as inviter and the chat partner as target,
            // under teamId. onTeamGameImAcceptNotify later checks and removes invites by this same
            // teamId.
            ServiceManagerProxy.getServiceManager()?.getService(IGameInviteService::class.java)
                ?.addGameInvite(
                    it, AccountUtil.getUid(), iInviteUid, teamId,
                    1, System.currentTimeMillis(), gameTemplate,
                    false
                )

            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "mIMTeamGameListener onTeamGameImInviteRes teamId=%s", teamId)
            }
        }
    }

    /**
     * im 发送邀请信令返回失败
     *
     * @param code    错误码
     * @param gameId  游戏id
     */
    override fun onTeamGameImInviteFailRes(code: Long, gameId: String?) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onTeamGameImInviteFailRes gameId=%s, code=%d", gameId, code)
        }

        // Codes 1011, 1010 and 1001 each reset the input view model, show their own error string
        // as a top toast and post a matching global notification. Every other code goes to the
        // shared result-code helper.
        when (code) {
            1011L -> {
                mvpContext.imInputVm.onInviteGameFail(gameId)
                TopToastUtils.showErrorToast(
                    ResourceUtils.getString(R.string.tips_game_full), 1
                )
                NotificationCenter.getGlobalInstance().notify(Notification.obtain(GameNotificationDef.GAME_FULL))
            }
            1010L -> {
                mvpContext.imInputVm.onInviteGameFail(gameId)
                TopToastUtils.showErrorToast(
                    ResourceUtils.getString(R.string.game_maintening), 1
                )
                NotificationCenter.getGlobalInstance().notify(Notification.obtain(GameNotificationDef.GAME_MAINTAINING))
            }
            1001L -> {
                mvpContext.imInputVm.onInviteGameFail(gameId)
                TopToastUtils.showErrorToast(
                    ResourceUtils.getString(R.string.nogame_matchfail_tip),
                    1
                )
                NotificationCenter.getGlobalInstance()
                    .notify(Notification.obtain(GameNotificationDef.GAME_MATCH_NOT_HAVE))
            }
            else -> {
                ServiceManagerProxy.getServiceManager()?.getService(
                    IGameInfoService::class.java
                )?.getGameInfoByGid(gameId)?.let {
                    // The helper receives the game info, so it can only run when the game id
                    // resolves.
                    TeamInviteResCodeHelper.handleResCode(
                        code,
                        mvpContext.context as Context, mvpContext.controller, it
                    )
                } ?: run {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "gameInfo == null gameId=%s", gameId)
                    }
                }

                // Runs whether or not the game was found, so the input view model is always reset
                // for unlisted codes.
                mvpContext.imInputVm.onInviteGameFail(gameId)
            }
        }
    }

    /**
     * im 发送取消邀请信令返回成功
     */
    override fun onTeamGameImCancelSuccessRes(teamId: String?, targetUid: Long) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onTeamGameImCancelSuccessRes teamId=%s, targetUid=%d", teamId, targetUid)
        }
    }

    /**
     * im 发送取消邀请信令返回失败
     */
    override fun onTeamGameImCancelFailRes(code: Long) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onTeamGameImCancelFailRes code=%d", code)
        }
    }

    /**
     * im 接受游戏邀请返回成功
     */
    override fun onTeamGameImInviteAcceptRes(
        gameId: String?,
        teamId: String?,
        accept: Boolean,
        teamTemplete: Int
    ) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onTeamGameImInviteAcceptRes gameId=%s, teamId=%s", gameId, teamId)
        }

        ServiceManagerProxy.getServiceManager()?.getService(
            IGameInfoService::class.java
        )?.getGameInfoByGid(gameId)?.let {
            val gameInfo = it
            val model = GameMessageModel()
            // Accepting starts the match locally. Declining only sends a message back to the
            // inviter.
            if (accept) {
                val userInfoService =
                    ServiceManagerProxy.getServiceManager()?.getService(IUserInfoService::class.java)
                // With a null callback, only the profile returned directly by the call is used, so
                // a profile that has not yet been loaded counts as missing.
                val myInfo: UserInfoBean? = userInfoService?.getUserInfo(AccountUtil.getUid(), null)
                val otherInfo = userInfoService?.getUserInfo(iInviteUid, null)
                // A missing cached profile posts a toast to the main thread and the join is not
                // started.
                if (myInfo == null || otherInfo == null) {
                    YYTaskExecutor.postToMainThread {
                        ToastUtils.showToast(
                            mvpContext.context as Context,
                            ResourceUtils.getString(R.string.game_invalid), 20
                        )
                    }
                    // Leaves only the let block. The listener stays registered and the invite view
                    // is not cleared, so the user can try again.
                    return@let
                }

                // The invite view is shown and updated before the match starts, and is cleared
                // only after this listener is unregistered.
                roomCallback.setInviteVisible(true)
                roomCallback.showInviteResult(gameInfo, teamId)

                val context = GameTeamMatchContext(GameContextDef.JoinFrom.FROM_IM)
                context.setGameInfo(gameInfo)
                context.setTeamId(teamId)
                // The template id from the result becomes the match's multi-mode code.
                context.setMultiModeCode(teamTemplete)
                // On the accepting side, the inviter recorded in the match context is the chat
                // partner.
                context.setInviteUid(iInviteUid)
                context.addExtendValue("coins_game_from_invite", true)
                ServiceManagerProxy.getServiceManager()?.getService(
                    IGameCenterService::class.java
                )?.teamMatchGame(gameInfo, context)

                // After the match starts, this listener stops receiving team-invite results from
                // this service.
                ServiceManagerProxy.getServiceManager()?.getService(IGameInviteService::class.java)
                    ?.getGameTeamInviteService()
                    ?.unRegisterImTeamGameListener(this)

                roomCallback.clearInvite()
            } else {
                // The decline message carries the team id and is addressed to the inviter, so the
                // inviter can match it to their invite.
                model.pkId = teamId
                model.type = 2
                model.toUserId = iInviteUid
                model.gameId = gameId
                model.gameName = gameInfo.gname
                // The game's version string is parsed to an int for the message.
                model.gameVersion = StringUtils.parseInt(gameInfo.modulerVer)

                // The message is built and sent on a background task. When the factory returns
                // null, nothing is sent and no error is shown.
                YYTaskExecutor.execute {
                    val singleImdata = ImDataFactory.sendPkMsg(model)
                    if (singleImdata != null) {
                        ServiceManagerProxy.getServiceManager()?.getService(
                            ImService::class.java
                        )?.sendService?.sendOldIMHttpMsg(singleImdata, null)
                    }
                }
            }
        }
    }

    /**
     * im 接受邀请返回失败
     */
    override fun onTeamGameImInviteAcceptFailRes(
        gameId: String?,
        teamId: String?,
        accept: Boolean,
        code: Long
    ) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onTeamGameImInviteAcceptFailRes gameId=%s, code=%d", gameId, code)
        }

        ServiceManagerProxy.getServiceManager()?.getService(
            IGameInfoService::class.java
        )?.getGameInfoByGid(gameId)?.let {
            val gameInfo = it
            // The result view is updated first, and the helper then reacts to the failure code
            // with the same game info.
            roomCallback.showInviteResult(gameInfo, teamId)
            TeamInviteResCodeHelper.handleResCode(
                code,
                mvpContext.context as Context, mvpContext.controller, gameInfo
            )
        }
    }

    /**
     * im 其他人接受游戏邀请通知返回
     *
     * @param teamId 房间号
     * @param gameId 游戏id
     */
    override fun onTeamGameImAcceptNotify(
        gameId: String?,
        teamId: String?,
        code: Int,
        accept: Boolean
    ) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(
                TAG,
                "mIMTeamGameListener onTeamGameImAcceptNotify teamId=%s, gameId=%s",
                teamId,
                gameId
            )
        }
        // Without a team id there is no invite record to check, so the notification is ignored.
        if (StringUtils.isEmpty(teamId)) {
            return
        }

        val userInfoService =
            ServiceManagerProxy.getServiceManager()?.getService(IUserInfoService::class.java)
        val gameService =
            ServiceManagerProxy.getServiceManager()?.getService(IGameInfoService::class.java)

        val gameInfo = gameService?.getGameInfoByGid(gameId)
        // If the game is unknown, no profile request is made and the notification has no effect.
        if (gameInfo != null) {
            // Requests the inviter's profile asynchronously. The returned list is only checked for
            // being non-empty, and its contents are not used.
            userInfoService?.getUserInfo(iInviteUid, object : OnProfileListCallback() {
                override fun onUISuccess(list: List<UserInfoBean>?) {
                    if (list == null || list.size < 1) {
                        return
                    }

                    if (accept) {
                        val myInfo = ServiceManagerProxy.getServiceManager()
                            ?.getService(IUserInfoService::class.java)
                            ?.getUserInfo(AccountUtil.getUid(), null)
                        // Without the current user's own profile, nothing happens and the invite
                        // record is kept.
                        if (myInfo != null) {
                            val gameInviteService =
                                ServiceManagerProxy.getServiceManager()
                                    ?.getService(IGameInviteService::class.java)
                            // The match starts only while the invite recorded at send time still
                            // exists, so a notification for an invite already removed is ignored.
                            if (gameInviteService?.isGameInviteExist(teamId) == true) {
                                roomCallback.setInviteVisible(true)
                                if (!MLog.isLogLevelAboveDebug()) {
                                    MLog.debug(TAG, "onTeamGameImAcceptNotify othersJoinYourGameInvite")
                                }

                                roomCallback.showInviteResult(gameInfo, teamId)

                                val context =
                                    GameTeamMatchContext(GameContextDef.JoinFrom.FROM_IM)
                                context.setGameInfo(gameInfo)
                                context.setMultiModeCode(code)
                                context.setTeamId(teamId)
                                // Here the current user is the inviter, so their own uid goes into
                                // the context. The accepting path uses the partner's uid instead.
                                context.setInviteUid(AccountUtil.getUid())
                                context.addExtendValue("coins_game_from_invite", true)
                                ServiceManagerProxy.getServiceManager()?.getService(
                                    IGameCenterService::class.java
                                )?.teamMatchGame(gameInfo, context)

                                // Uses the stored reference, because `this` here would be the
                                // profile callback and would not match the registered listener.
                                ServiceManagerProxy.getServiceManager()
                                    ?.getService(IGameInviteService::class.java)
                                    ?.getGameTeamInviteService()
                                    ?.unRegisterImTeamGameListener(teamGameListener)

                                ServiceManagerProxy.getServiceManager()
                                    ?.getService(IGameInviteService::class.java)
                                    ?.removeGameInvite(teamId)
                            } else {
                                MLog.debug(TAG, "onTeamGameImAcceptNotify game invite is not exist, ignor==")
                            }

                            // Also runs when the invite was not found, so the record for this team
                            // is cleared whenever both profiles were available.
                            ServiceManagerProxy.getServiceManager()
                                ?.getService(IGameInviteService::class.java)
                                ?.removeGameInvite(teamId)
                        }
                    }
                }

                // Profile request failures are ignored. No match starts and the invite record
                // stays.
                override fun onError(call: Call?, e: Exception?, id: Int) {

                }

                override fun onResponseError(id: Int, message: String?, response: String?) {

                }

            })
        }
    }

    companion object {
        /**
         * Log tag for this class.
         */
        private const val TAG = "IMTeamGameListener"
    }
}
