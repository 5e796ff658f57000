/*
 * Declares the view contract that IM game-invite logic drives to show, update, report and clear
 * invites, keyed by pk id. ImGameInviteListener calls it on the main thread. For a new invite it
 * sets the source and status and removes the old invite, then reports and shows the new one.
 */
package com.yy.im.module.room.refactor.callback

import com.yy.hiyo.game.base.bean.GameInfo

/**
 * Title: IMGame游戏邀请View接口
 */
interface GameInviteView {
    fun resetInvite()
    fun getPkId(): String
    fun getGameInfo(): GameInfo?
    fun showInviteFrom(
        from: String?,
        info: GameInfo?,
        pkId: String?
    )
    fun showGameInvite(
        info: GameInfo,
        pkId: String?,
        modeInfo: String?
    )
    fun updateGameState(inviteState: Int, isGaming: Boolean, isInviting: Boolean)
    fun showPkInvite(gameGid: String?, pkId: String?)

    /**
     * inviteType is 2 when called for a passive, received invite; pkType carries the team mode
     * info there.
     */
    fun reportGameInvite(
        info: GameInfo?,
        pkId: String?,
        serverTime: Long,
        pkType: String?,
        extra: Map<String, Any>?,
        chambUserId: Long,
        inviteType: Int
    )

    fun showInviteResult(info: GameInfo?, pkId: String?)
    fun removeInvite(pkId: String)

    fun updateInviteStatus(pkId: String, inviteSource: Int)
    fun setInviteSource(source: Int)
    fun clearInvite()

    fun getInviteType(): Int
    fun getInviteStatus(): Int

    fun setInviteVisible(realVisible: Boolean)
    fun dismissAll()
}
