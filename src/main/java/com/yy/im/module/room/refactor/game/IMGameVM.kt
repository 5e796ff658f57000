package com.yy.im.module.room.refactor.game

import android.os.Message
import android.view.View
import com.yy.appbase.im.GameMessageModel
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.hiyo.game.base.bean.GameInfo
import com.yy.hiyo.game.service.IGameInviteService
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
        // Built on init and released on destroy. Before init, invites is null and every call that
        // needs it does nothing.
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
        // The guide is hidden as soon as it is handed over.
        view?.visibility = View.GONE
    }

    /**
     * IM_SEND_LOCAL_GAME_INVITE: a local invite card (obj: its GameMessageModel, arg1: its pk id
     * source) is added to this chat when it is the chat with its peer.
     */
    fun onSendLocalGameInvite(msg: Message) {
        MLog.info(TAG, "onSendLocalGameInvite %s", msg.obj)
        val model = msg.obj as? GameMessageModel ?: return
        // Local cards of other chats are ignored; a match on either side of the model counts.
        if (model.toUserId == mTargetUid || model.fromUserId == mTargetUid) {
            invites?.presenter?.sendLocalGameInviteMsg(model, false, msg.arg1)
            // from 0 marks a card of mine (see GameInviteCard.addCard), so only my own invite sets
            // inviting; a peer's card clears it.
            inviting = model.from == 0
        }
    }

    /** IM_GAME_INVITE_CANCEL: the invite (obj: its pk id) ended. */
    fun onGameInviteCancelled(msg: Message) {
        MLog.info(TAG, "onGameInviteCancelled %s", msg.obj)
        // Any ended invite clears the flag; the pk id in obj is only logged.
        inviting = false
    }

    /** IM_GAME_VERSION_INCOMPATIBLE: the peer can't play the invited game (obj: its id). */
    fun onGameVersionIncompatible(msg: Message) {
        MLog.info(TAG, "onGameVersionIncompatible %s", msg.obj)
        inviting = false
    }

    /** The user chose game gameInfo (at position of a game list) to invite the peer to. */
    fun handleGameInvite(position: Int, isText: Boolean, gameInfo: GameInfo?, source: String?, shareUrlMap: Map<String, Any>?) {
        MLog.info(TAG, "handleGameInvite position: %d, text: %b, game: %s, source: %s", position, isText, gameInfo?.gid, source)
        // position, isText and source are only logged. A null game does nothing.
        gameInfo ?: return
        invites?.presenter?.onClickInvite(gameInfo.gid, 0)
    }

    fun handleTextChanged(text: String?, start: Int) {
        // The game icon guide steps aside while the user types.
        gameIconGuide?.visibility = View.GONE
    }

    /**
     * The user tapped an invite card of game gameId: an invite into a game room (roomId) is joined;
     * else the peer's waiting invite of that game is accepted at the game server.
     */
    fun joinGameRoom(gameId: String?, roomId: String?, infoPayload: String?) {
        MLog.info(TAG, "joinGameRoom gid: %s, roomId: %s", gameId, roomId)
        // A non-empty room id joins that room. Otherwise the tap accepts the peer's waiting invite
        // for the game.
        if (!roomId.isNullOrEmpty()) {
            GameInviteJoinerFactory().joinInviteGame(gameId, roomId, infoPayload)
        } else {
            answerInvite(gameId, true)
        }
    }

    /** The user declined the peer's waiting invite of game gameId. */
    fun declineGameInvite(gameId: String?) {
        answerInvite(gameId, false)
    }

    private fun answerInvite(gameId: String?, accept: Boolean) {
        // If the peer has no waiting invite for the game, whether none came or it was already
        // answered, nothing is sent.
        val pkId = invites?.card?.peerInvite(gameId) ?: return
        ServiceManagerProxy.getService(IGameInviteService::class.java)?.pkGameInviteService
            ?.pkGameImPkAcceptReq(pkId, gameId, accept)
    }

    companion object {
        private const val TAG = "IMGameVM"
    }
}
