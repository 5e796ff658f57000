package com.yy.im.module.room.refactor.game

import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.im.GameMessageModel
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.framework.core.IMsgHandler
import com.yy.framework.core.MsgDispatcher
import com.yy.hiyo.game.service.IGameInviteService
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMMessageListener
import com.yy.im.chatim.interceptor.GameMsgInterceptor
import com.yy.im.chatim.interceptor.GameScoreCardInterceptor
import com.yy.im.messagedefs.ChatMessageDef
import com.yy.im.module.room.GameInvitePresenter
import com.yy.im.module.room.GameStateManager
import com.yy.im.module.room.ai.AiPresenter

/**
 * The game parts of one chat page: the invite card, the local invite card's presenter, the
 * listeners of the peer's invites and answers (IM messages, through the game module's invite
 * service) and of the PK server, and the game message interceptors. When the page comes back from
 * a game that left a result (GameStateManager), the result's cards are shown. A chat with an AI
 * user (the page's targetAi flag) starts the AI's greeting driver. Built when the page opens
 * (context's IMGameVM); release() when it closes.
 */
class ImGameInvites(private val context: IMContext) : IMMessageListener {
    /**
     * The target uid is read once, when this is built.
     */
    private val targetUid = context.mMsgBundle.targetUid
    /**
     * Field order matters: card needs presenter, and the listeners and scoreCard need card.
     */
    val presenter: GameInvitePresenter = InvitePresenterFactory(context.gameVM).invoke()
    val card = GameInviteCard(targetUid, presenter)
    private val inviteListener = ImGameInviteListener(context, targetUid, card)
    private val pkListener = PkGameListener(context, targetUid, card)
    private val scoreCard = GameScoreCardInterceptor(context, targetUid, card)
    /**
     * Empty until the first list update, so a score card shown before then gets an empty list.
     */
    private var messages: MutableList<IIMdata> = mutableListOf()

    /** The parser's "the peer cannot play this game's version" (obj: its GameMessageModel). */
    private val incompatibleHandler = object : IMsgHandler {
        override fun handleMessage(msg: Message) {
            val model = msg.obj as? GameMessageModel ?: return
            // Messages that arrive after the page is destroyed, or that concern another user's
            // invite, are ignored.
            if (!context.isDestroy && model.fromUserId == targetUid) {
                card.showIncompatible(model.gameId, model.pkId)
                context.gameVM.setInviting(false)
            }
        }

        // The sync path does the same work and returns nothing.
        override fun handleMessageSync(msg: Message): Any? {
            handleMessage(msg)
            return null
        }
    }

    private val resumeObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME &&
            GameStateManager.getResultCode(AccountUtil.getUid(), targetUid) >= 0) {
            scoreCard.showGameScoreCard(messages)
        }
    }

    init {
        val invites = ServiceManagerProxy.getService(IGameInviteService::class.java)
        invites?.registerGameInviteListener(inviteListener)
        invites?.pkGameInviteService?.registerPKGameNotify(pkListener)
        context.imMsgVm.addListener(GameMsgInterceptor(context))
        context.imMsgVm.addListener(this)
        MsgDispatcher.getInstance().registerMessage(ChatMessageDef.msgIdSeventh, incompatibleHandler)
        context.lifecycle.addObserver(resumeObserver)
        if (context.mMsgBundle.targetAi) {
            AiPresenter().bind(targetUid, context.mImLifeEventDispatcher)
        }
    }

    override fun onMessageListUpdated(imList: MutableList<IIMdata>, isPullRefresh: Boolean) {
        // The list is kept as given, not copied, so later changes to it are seen.
        messages = imList
    }

    /**
     * Undoes init's invite service, dispatcher and lifecycle registrations, then releases the
     * presenter.
     */
    fun release() {
        val invites = ServiceManagerProxy.getService(IGameInviteService::class.java)
        invites?.unregisterGameInviteListener(inviteListener)
        invites?.pkGameInviteService?.unregisterPKGameNotify(pkListener)
        MsgDispatcher.getInstance().unRegisterMessage(ChatMessageDef.msgIdSeventh, incompatibleHandler)
        context.lifecycle.removeObserver(resumeObserver)
        presenter.release()
    }
}
