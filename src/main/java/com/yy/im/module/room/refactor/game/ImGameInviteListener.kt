/*
 * Turns IM game invite events from one chat peer (fromUid) into calls on a GameInviteView.
 * Shadow-user messages are only logged; the rest are reported, then handled on the main thread by
 * type. An invite sets the source and status, removes the invite under that pk id and shows a
 * passive invite. A cancel resets the invite state, and a reject shows the result with game state
 * 1. Only messages from fromUid change the view.
 */
package com.yy.im.module.room.refactor.game

import com.yy.appbase.im.GameMessageModel
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.framework.core.BaseMsgDef
import com.yy.framework.core.MsgDispatcher
import com.yy.hiyo.game.base.bean.GameInfo
import com.yy.hiyo.game.base.teamgame.TeamModeHelper
import com.yy.hiyo.game.service.IGameInfoService
import com.yy.hiyo.game.service.callback.IIMGameInviteListener
import com.yy.im.chatim.IMContext
import com.yy.im.module.room.refactor.callback.GameInviteView

/**
 * Title: IMGame游戏邀请回调类
 */
class ImGameInviteListener(
    private val mvpContext: IMContext,
    private val fromUid: Long,
    private val callback: GameInviteView
) : IIMGameInviteListener {
    override fun onGameInviteArrived(message: GameMessageModel?) {
        if (message == null) return
        // A non-zero shadowUid returns before any reporting, so such messages never reach the
        // view.
        if (message.shadowUid != 0L) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("ImGameInviteListener", "onGameInviteArrived gameId=%s, ai=%s, shadowUserId=%s", message.gameId, message.fromUserId, message.shadowUid)
            }
            return
        }
        mvpContext.hiidoReportVM.reportInviteArrived(message)
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("IMViewModel", "onGameInviteArrived gameId=%s, fromUserId=%d", message.gameId, message.fromUserId)
        }
        // Message types other than 0, 1 and 2 fall through and do nothing.
        YYTaskExecutor.postToMainThread {
            when (message.type) {
                // 邀请
                0 -> {
                    // A Boolean reply from the dispatcher decides whether the invite is taken; any
                    // other reply, including null, allows it.
                    val cont = if (MsgDispatcher.getInstance().sendMessageSync(BaseMsgDef.MSG_IF_RECEIVE_GAME_INVITE) is Boolean) {
                        MsgDispatcher.getInstance().sendMessageSync(BaseMsgDef.MSG_IF_RECEIVE_GAME_INVITE) as Boolean
                    } else {
                        true
                    }
                    if (cont && message.fromUserId == fromUid) {
                        //判断收到的邀请
                        val pkId = message.pkId
                        // The source is set before the game lookup, so it changes even if the
                        // lookup below returns early.
                        callback.setInviteSource(message.gameTemplate)
                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info("ImGameInviteListener", "onGameInviteArrived mReceiveInvitePkId=%s", pkId)
                        }
                        val info = ServiceManagerProxy.getServiceManager()?.getService(IGameInfoService::class.java)?.getGameInfoByGid(message.gameId) ?: return@postToMainThread
                        callback.updateInviteStatus(pkId, message.imGameInviteSource)
                        // Status is updated and the invite held under this pk id removed before
                        // the passive invite is shown.
                        callback.removeInvite(pkId)
                        val extra = hashMapOf<String, Any>()
                        // extra carries roomId and infoPayload only when gameTimeLimitType is 2;
                        // otherwise an empty map is reported.
                        if (message.gameTimeLimitType == 2) {
                            extra["roomId"] = message.roomId
                            extra["infoPayload"] = message.infoPayload
                        }
                        showPassiveInvite(
                            info,
                            pkId,
                            message.serverTime,
                            TeamModeHelper.getModeInfoById(info, message.gameTemplate),
                            extra,
                            fromUid
                        )
                        mvpContext.friendShipVM.onReceiveGameInvite(fromUid)
                        mvpContext.hiidoReportVM.reportPassiveInviteShow(message)
                    }
                }
                // 取消
                1 -> {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("ImGameInviteListener", "执行游戏取消")
                    }
                    // Cancels from any other sender are ignored.
                    if (message.fromUserId == fromUid) {
                        resetInviteState(message.pkId)
                    }
                }
                // 拒绝
                2 -> {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("ImGameInviteListener", "onGameInviteArrived PK_REJECT")
                    }
                    if (message.fromUserId == fromUid) {
                        //判断是拒绝对方游戏邀请
                        val info = ServiceManagerProxy.getServiceManager()?.getService(IGameInfoService::class.java)?.getGameInfoByGid(message.gameId) ?: return@postToMainThread
                        callback.showInviteResult(info, message.pkId)
                        // A reject sets game state 1, whereas a cancel sets 0 through
                        // resetInviteState.
                        callback.updateGameState(1, false, false)
                    }
                }
            }
        }
    }

    override fun onGameInviteIncompatibled() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("ImGameInviteListener", "游戏不兼容")
        }
    }

    /**
     * =============================================游戏被动邀请===========================================================
     */
    fun showPassiveInvite(
        info: GameInfo?,
        pkId: String?,
        serverTime: Long,
        modeInfo: String?,
        map: Map<String, Any>?,
        fromUser: Long
    ) {
        // Invite type 2 tags the report as passive, and modeInfo fills the pkType slot.
        callback.reportGameInvite(info, pkId, serverTime, modeInfo, map, fromUser, 2)
        callback.showInviteFrom("game_passive_invite_show", info, pkId)
    }

    //重置邀请状态
    fun resetInviteState(pkId: String?) {
        // The result is shown without game info, then the state goes to 0 with no game or invite
        // running.
        callback.showInviteResult(null, pkId)
        callback.updateGameState(0, false, false)
    }
}
