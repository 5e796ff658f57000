package com.yy.im.module.room.refactor.game

import com.yy.appbase.im.GameMessageModel
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.hiyo.game.base.bean.GameInfo
import com.yy.hiyo.game.service.IGameInviteService
import com.yy.im.module.room.GameStateManager
import com.yy.im.module.room.refactor.viewmodel.FriendShipVM
import com.yy.im.module.room.refactor.viewmodel.HiidoReportVM
import com.yy.im.module.room.refactor.viewmodel.ImInputVM
import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/*
 * What the game invite listeners and interceptors call on the chat page's view models and on
 * GameStateManager, which those classes do not have (they are the chat page shell's): written here
 * with the game parts that use them.
 */

/** A game invite reached the chat (Hiido 20023799 "game_invite_arrive"). */
internal fun HiidoReportVM.reportInviteArrived(message: GameMessageModel) = reportInvite("game_invite_arrive", message)

/** The peer's invite shows in the chat (Hiido 20023799 "game_passive_invite_show"). */
internal fun HiidoReportVM.reportPassiveInviteShow(message: GameMessageModel) = reportInvite("game_passive_invite_show", message)

/**
 * Both invite reports use event 20023799, like the page's other reports. A missing game or pk id
 * is sent as an empty string.
 */
private fun reportInvite(functionId: String, message: GameMessageModel) {
    HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023799")
        .put("function_id", functionId)
        .put("gid", message.gameId ?: "")
        .put("pk_id", message.pkId ?: "")
        .put("act_uid", message.fromUserId.toString()))
}

/** An invite from uid arrived: how the two are related may have changed, so it is asked again. */
internal fun FriendShipVM.onReceiveGameInvite(uid: Long) = requestFriendStatus(uid)

/** The PK invite of game gameId failed at the server; the input stays as it is. */
internal fun ImInputVM.onPkGameFail(gameId: String?) {
    MLog.info("ImInputVM", "onPkGameFail gid: %s", gameId)
}

/** The team invite of game gameId failed at the server; the input stays as it is. */
internal fun ImInputVM.onInviteGameFail(gameId: String?) {
    MLog.info("ImInputVM", "onInviteGameFail gid: %s", gameId)
}

/** The chat's messages changed; the game invite state keeps with the invite's own answers. */
internal fun IMGameVM.refreshGameVM() {
    // This only logs; the inviting flag is left as it is.
    MLog.debug("IMGameVM", "refreshGameVM inviting: %b", isInviting())
}

/** The PK invite was withdrawn: the chat no longer waits on it. */
internal fun IMGameVM.canGoOtherPageVM2() {
    setInviting(false)
}

/** Asks the game server to invite the chat's peer to game (extra: the share data, unused here). */
internal fun IMGameVM.sendGameInviteRequest(info: GameInfo, extra: Any?) {
    // The flag is set and the life event sent before the request, whether or not the invite
    // service is there.
    setInviting(true)
    mvpContext.mImLifeEventDispatcher.onInvitePkEvent(mTargetUid, info.gid)
    ServiceManagerProxy.getService(IGameInviteService::class.java)?.pkGameInviteService
        ?.pkGameImPkReq(info, mTargetUid)
}

/**
 * The peer's score in the last game, as the game reported it; read once, as the score card that
 * shows it is followed by GameStateManager.reset().
 */
internal var GameStateManager.friendScore: Int
    get() = lastFriendScore.also { lastFriendScore = 0 }
    set(value) {
        lastFriendScore = value
    }

/**
 * This is one value at file level, shared by every GameStateManager receiver. The getter resets it
 * to 0: set 5, the first read gives 5, the next gives 0.
 */
private var lastFriendScore = 0
