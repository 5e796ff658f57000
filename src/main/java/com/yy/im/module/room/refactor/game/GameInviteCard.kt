package com.yy.im.module.room.refactor.game

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.im.GameMessageModel
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.IDBService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.hiyo.game.base.bean.GameInfo
import com.yy.hiyo.im.Utils
import com.yy.im.messagedefs.ChatNotificationDef
import com.yy.im.module.room.GameInvitePresenter
import com.yy.im.module.room.refactor.callback.GameInviteView
import com.yy.im.module.room.utils.ImMessageFactory

/**
 * The game invite of the chat with targetUid, as its listeners (ImGameInviteListener,
 * PkGameListener) report it: the live invite (pk id, game, source), its card in the chat (made by
 * presenter when the invite shows) and, once it is answered, the answer on its card. The card is
 * the chat's last invite row (msgType 19) of the invite's game; its reserveInt1 holds the answer
 * (STATE_*), saved and told to the page (IM_MSG_UPDATE). A card of the peer's invite is the
 * peer's row (uid, not sent by me), waiting for the user's answer (through peerInvite's pk id).
 */
class GameInviteCard(private val targetUid: Long, private val presenter: GameInvitePresenter) : GameInviteView {
    /**
     * The live invite's pk id, or empty when there is none.
     */
    private var pkId = ""
    private var gameInfo: GameInfo? = null
    /**
     * The game id by pk id, so an answer that carries only a pk id still finds its card.
     */
    private val gameIds = HashMap<String, String>()
    /** The pk id of the peer's last invite, by game id. */
    private val peerInvites = HashMap<String, String>()
    /**
     * This tells an accepted invite from one that ran out when showInviteResult comes.
     */
    private var inviteVisible = false
    private var inviteStatus = 0
    private var inviteType = 0
    /**
     * The last ended invite, so that a later updateGameState(1) can mark it rejected.
     */
    private var lastResultPkId = ""

    /** How the invite stands now (STATE_*), by pk id. */
    val states = HashMap<String, Int>()

    override fun resetInvite() {
        pkId = ""
        inviteVisible = false
    }

    override fun getPkId(): String = pkId

    override fun getGameInfo(): GameInfo? = gameInfo

    /** The peer's invite pkId shows: its card comes in the chat. */
    override fun showInviteFrom(from: String?, info: GameInfo?, pkId: String?) {
        // live runs before the null check, so even a null game records the pk id as waiting.
        live(info, pkId)
        info ?: return
        pkId?.let { peerInvites[info.gid] = it }
        // The server's invite that already ran out (PkOverdueInviteParser) shows as run out.
        val state = if (pkId == OVERDUE_PK_ID) STATE_OVERDUE else STATE_WAITING
        pkId?.let { states[it] = state }
        // updateCard changes the chat's last invite row of this game. With the card added first,
        // that row is this card once it is stored.
        addCard(info, false)
        updateCard(info.gid) { card ->
            card.uid = targetUid
            card.isSendByMe = false
            card.reserveInt1 = state
        }
    }

    /** The pk id of the peer's invite to game gameId while it waits for the user's answer, or null. */
    fun peerInvite(gameId: String?): String? =
        peerInvites[gameId]?.takeIf { states[it] == STATE_WAITING }

    /** The user's invite pkId went out: its card comes in the chat. */
    override fun showGameInvite(info: GameInfo, pkId: String?, modeInfo: String?) {
        live(info, pkId)
        addCard(info, true)
    }

    override fun showPkInvite(gameGid: String?, pkId: String?) {
        // A null pk id or game leaves the live pk id as it was.
        if (pkId != null && gameGid != null) {
            gameIds[pkId] = gameGid
            this.pkId = pkId
        }
    }

    override fun updateGameState(inviteState: Int, isGaming: Boolean, isInviting: Boolean) {
        // State 1 follows the result of a rejected invite; 0 follows a withdrawn one.
        if (inviteState == 1 && lastResultPkId.isNotEmpty()) {
            answer(lastResultPkId, STATE_REJECTED)
        }
        inviteVisible = isInviting
    }

    override fun reportGameInvite(info: GameInfo?, pkId: String?, serverTime: Long, pkType: String?,
                                  extra: Map<String, Any>?, chambUserId: Long, inviteType: Int) {
        live(info, pkId)
    }

    /**
     * The invite ended: withdrawn when no game comes with it, accepted when it was just set
     * visible (the game starts), else it ran out; a rejection follows as updateGameState(1).
     */
    override fun showInviteResult(info: GameInfo?, pkId: String?) {
        pkId ?: return
        // The game id is recorded before answer, so answer can find the card.
        info?.let { gameIds[pkId] = it.gid }
        lastResultPkId = pkId
        // A missing game is checked first: null info gives CANCELLED (1); otherwise visible gives
        // ACCEPTED (3) and not visible gives OVERDUE (4).
        answer(pkId, if (info == null) STATE_CANCELLED else if (inviteVisible) STATE_ACCEPTED else STATE_OVERDUE)
        // The flag is cleared after it is read, so the next result starts from not visible.
        inviteVisible = false
    }

    override fun removeInvite(pkId: String) {
        // Only the live invite is dropped; any other pk id is ignored.
        if (this.pkId == pkId) {
            this.pkId = ""
        }
    }

    override fun updateInviteStatus(pkId: String, inviteSource: Int) {
        inviteStatus = inviteSource
    }

    override fun setInviteSource(source: Int) {
        inviteType = source
    }

    override fun clearInvite() {
        pkId = ""
        inviteVisible = false
    }

    override fun getInviteType(): Int = inviteType

    override fun getInviteStatus(): Int = inviteStatus

    override fun setInviteVisible(realVisible: Boolean) {
        inviteVisible = realVisible
    }

    override fun dismissAll() {
        inviteVisible = false
    }

    /** The peer's client cannot play game gameId of invite pkId at the version invited. */
    fun showIncompatible(gameId: String?, pkId: String?) {
        pkId ?: return
        // A known game id is recorded so the answer reaches its card; without one, only the state
        // changes.
        gameId?.let { gameIds[pkId] = it }
        answer(pkId, STATE_INCOMPATIBLE)
    }

    /** The card of an invite to game, made by the user (mine) or the peer. */
    private fun addCard(game: GameInfo, mine: Boolean) {
        val model = GameMessageModel()
        model.gameId = game.gid
        model.gameName = game.gname
        model.toUserId = targetUid
        // The name is null when the service or the user's info is missing.
        model.toUserName = ServiceManagerProxy.getService(IUserInfoService::class.java)
            ?.getUserInfo(targetUid, null)?.nick
        // The presenter takes a card of mine as (from 0, type 1) and the peer's as (from 1, type 0).
        model.from = if (mine) 0 else 1
        model.type = if (mine) 1 else 0
        presenter.sendLocalGameInviteMsg(model, false, inviteType)
    }

    private fun live(info: GameInfo?, pkId: String?) {
        // Without a pk id nothing is recorded, not even the game.
        pkId ?: return
        this.pkId = pkId
        if (info != null) {
            gameInfo = info
            gameIds[pkId] = info.gid
        }
        // Every report of a pk id resets its state to waiting, even if the invite was already
        // answered.
        states[pkId] = STATE_WAITING
    }

    private fun answer(pkId: String, state: Int) {
        MLog.info(TAG, "invite %s answered: %d", pkId, state)
        states[pkId] = state
        // If no game is known for the pk id, the state is kept but no card changes.
        val gameId = gameIds[pkId] ?: return
        updateCard(gameId) { card -> card.reserveInt1 = state }
    }

    /** Changes the chat's last invite card of game gameId by change, saved and told to the page. */
    private fun updateCard(gameId: String, change: (ImMessageDBBean) -> Unit) {
        // Rows are matched by this session id, built from the account's uid and the peer's.
        val sessionId = Utils.getSessionId(AccountUtil.getUid(), targetUid)
        // A missing DB service, or a box of another type, ends the update with no change.
        @Suppress("UNCHECKED_CAST")
        val box = ServiceManagerProxy.getService(IDBService::class.java)
            ?.boxForCurUser(ImMessageDBBean::class.java) as? MyBox<ImMessageDBBean> ?: return
        // All of the current user's rows are scanned; only the last match, in getAll's order, is
        // changed.
        box.getAll { rows ->
            val card = rows.lastOrNull {
                it.msgType == ImMessageFactory.MSG_TYPE_GAME_INVITE && it.sessionId == sessionId && it.gameId == gameId
            } ?: return@getAll
            change(card)
            // The row is saved before the page is told, so a reload shows the same answer.
            box.updateItem(card, false)
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.IM_MSG_UPDATE, card))
        }
    }

    companion object {
        private const val TAG = "GameInviteCard"
        /**
         * STATE_* values are stored in reserveInt1, so each must keep its number.
         */
        const val STATE_WAITING = 0
        const val STATE_CANCELLED = 1
        const val STATE_REJECTED = 2
        const val STATE_ACCEPTED = 3
        const val STATE_OVERDUE = 4
        const val STATE_INCOMPATIBLE = 5
        /** The pk id of an invite the server hands on after it ran out (kMsgInnerPKOverdue). */
        const val OVERDUE_PK_ID = "-2222222"
    }
}
