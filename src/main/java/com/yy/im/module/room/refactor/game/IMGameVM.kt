package com.yy.im.module.room.refactor.game

import android.os.Message
import android.view.View
import com.yy.base.logger.MLog
import com.yy.hiyo.game.base.bean.GameInfo
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMViewModel

/**
 * 游戏邀请：记录当前是否在邀请中（窗口隐藏时据此关闭页面）；游戏图标引导视图随页面交给它
 */
class IMGameVM : IMViewModel() {

    private var inviting = false
    private var gameIconGuide: View? = null
    private var invites: ImGameInvites? = null

    override fun onInit(mvpContext: IMContext) {
        super.onInit(mvpContext)
        invites = ImGameInvites(mvpContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        invites?.release()
    }

    fun isInviting(): Boolean = inviting

    fun setInviting(inviting: Boolean) {
        this.inviting = inviting
    }

    fun setGameIconGuide(view: View?) {
        gameIconGuide = view
        view?.visibility = View.GONE
    }

    /** IM_SEND_LOCAL_GAME_INVITE: a local invite is being added to this chat. */
    fun onSendLocalGameInvite(msg: Message) {
        MLog.info(TAG, "onSendLocalGameInvite %s", msg.obj)
        inviting = true
    }

    /** IM_GAME_INVITE_CANCEL: the invite (obj: its pk id) ended. */
    fun onGameInviteCancelled(msg: Message) {
        MLog.info(TAG, "onGameInviteCancelled %s", msg.obj)
        inviting = false
    }

    /** IM_GAME_VERSION_INCOMPATIBLE: the peer can't play the invited game (obj: its id). */
    fun onGameVersionIncompatible(msg: Message) {
        MLog.info(TAG, "onGameVersionIncompatible %s", msg.obj)
        inviting = false
    }

    fun handleGameInvite(position: Int, isText: Boolean, gameInfo: GameInfo?, source: String?, shareUrlMap: Map<String, Any>?) {
        MLog.info(TAG, "handleGameInvite position: %d, text: %b, game: %s, source: %s", position, isText, gameInfo?.gid, source)
        inviting = gameInfo != null
    }

    fun handleTextChanged(text: String?, start: Int) {
        // The game icon guide steps aside while the user types.
        gameIconGuide?.visibility = View.GONE
    }

    fun joinGameRoom(gameId: String?, roomId: String?, infoPayload: String?) {
        MLog.info(TAG, "joinGameRoom gid: %s, roomId: %s", gameId, roomId)
    }

    companion object {
        private const val TAG = "IMGameVM"
    }
}
