/*
 * Builds local game-result and score card messages for a one-to-one chat from the shared game
 * state in GameStateManager. showGameScoreCard takes a snapshot of both scores and the result code
 * for the current user and targetUid. It then passes that snapshot first to updateGameCardMsg,
 * which may add a game card, and then to checkScoreUpdate, which may replace score messages.
 * Finally it resets the manager. Each message it creates is appended to the caller's list and
 * saved through imMsgVm. The interceptor does not send these messages. Both steps do nothing when
 * the page was opened on return from a PK match interaction.
 */
package com.yy.im.chatim.interceptor

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.hiyo.game.service.IGameInfoService
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMMessageListener
import com.yy.im.module.room.refactor.game.friendScore
import com.yy.im.module.room.GameStateManager
import com.yy.im.module.room.refactor.callback.GameInviteView
import com.yy.im.module.room.utils.ImMessageFactory
import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/**
 * 小游戏卡片消息拦截器
 */
class GameScoreCardInterceptor(private val imContext: IMContext, private val targetUid: Long, private val callback: GameInviteView) : IMMessageListener {

    companion object

    /**
     * Call this once per result. The reset at the end clears the shared state, so a second call
     * sees whatever GameStateManager holds after reset() and not this game's values.
     */
    fun showGameScoreCard(imList: MutableList<IIMdata>){
        val myScore = GameStateManager.score
        val friendScore = GameStateManager.friendScore
        val gameState = GameStateManager.getResultCode(AccountUtil.getUid(), targetUid)

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("GameMsgInterceptor", "showGameScoreCard state:%d myScore:%d, otherScore:%d", gameState, myScore, friendScore)
        }

        //维护小游戏卡片消息，并更新本地IM消息列表
        updateGameCardMsg(gameState, imList)
        // The card step runs first, so for one result the game card is appended to the list before
        // the score message. Both steps use the values read above, not fresh reads.
        checkScoreUpdate(gameState, myScore, friendScore, imList)
        //重置分数状态
        GameStateManager.reset()
    }

    /**
     * A negative state adds nothing. For example, a result code of -1 returns here. A code of 0 or
     * above can add a card, provided the service, the PK flag and the game lookup all allow it.
     */
    private fun updateGameCardMsg(gameSate: Int, list: MutableList<IIMdata>) {
        if (gameSate < 0) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("GameMsgInterceptor", "updateGameCardMsg gameSate: %s", gameSate)
            }
            return
        }
        val service = ServiceManagerProxy.getServiceManager()?.getService(IGameInfoService::class.java)
        if(service == null) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("GameMsgInterceptor", "updateGameCardMsg service null")
            }
            return
        }


        //从PK匹配互动返回IM时不添加游戏卡片消息
        if (imContext.mMsgBundle.pkMatchResult) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("GameMsgInterceptor", "updateGameCardMsg ignore, blockGameResult")
            }
            return
        }

        //收集需要显示的头像（对方、自己）
        val avatar: MutableList<String> = ArrayList(2)
        val showUsers = com.yy.im.module.room.GameStateManager.showUsers
        if(showUsers.contains("" + targetUid)) {
            val userInfo = imContext.imUserInfoVM.targetUserInfo()
            avatar.add(userInfo?.avatar ?: "")
        }
        if(showUsers.contains("" + AccountUtil.getUid())) {
            val userInfo = imContext.imUserInfoVM.myUserInfo()
            avatar.add(userInfo?.avatar ?: "")
        }

        //获取当前用户的头像信息
        val myInfo = imContext.imUserInfoVM.userInfoMap[AccountUtil.getUid()]
        // If the game id from the page bundle matches no known game, no card is built and nothing
        // is saved.
        val gameInfo = ServiceManagerProxy.getServiceManager()?.getService(IGameInfoService::class.java)?.getGameInfoByGid(imContext.mMsgBundle.imGameId)
        gameInfo ?: return

        //创建游戏内卡片消息
        //1. 游戏卡片消息创建，不需要发送
        //2. ImMessageDBBean 消息转换为 IIMdata
        //3. 加入IM消息列表
        val msgData = ImMessageFactory.createGameCardMessage(gameInfo, callback.getPkId(),
                System.currentTimeMillis(), "", null, AccountUtil.getUid(), gameSate, myInfo?.avatar, targetUid)
        // The card counts as sent by the current user, even though it is only created locally. It
        // is appended to the in-memory list first and then saved to the DB only if it has a DB
        // bean.
        msgData.message.isSendByMe = true
        list.add(msgData)
        //保存消息到DB
        msgData.messageDBBean?.let { imContext.imMsgVm.saveMessage(it) }
    }

    /**
     * 检测分数是否有更新
     */
    private fun checkScoreUpdate(gameState: Int, currentScore: Int, friendScore: Int, list: MutableList<IIMdata>) {
        // A score message needs a positive state and at least one positive score. For example,
        // state 1 with scores 5 and 0 passes, while state 1 with 0 and 0, or state 0 with any
        // scores, only logs.
        if (gameState > 0 && (currentScore > 0 || friendScore > 0)) {

            //从PK匹配互动返回IM时不添加分数卡片消息
            if (imContext.mMsgBundle.pkMatchResult) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("GameMsgInterceptor", "checkScoreUpdate ignore, blockGameResult")
                }
                return
            }

            //先删除之前的分数消息
            val iterator: MutableIterator<IIMdata> = list.iterator()
            // Each type-56 message is deleted from the DB and removed from the list before the new
            // score message is appended. Removing through the iterator keeps the loop from failing
            // on concurrent modification.
            while (iterator.hasNext()) {
                val thisMsg = iterator.next()
                if (thisMsg.messageDBBean != null) {
                    if (thisMsg.messageDBBean!!.msgType == 56) {
                        imContext.imMsgVm.deleteMessage(thisMsg.messageDBBean!!)
                        iterator.remove()
                    }
                }
            }
            appendScoreMsg(currentScore, friendScore, list)
        } else {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("GameMsgInterceptor", "checkScoreUpdate ignore, gameState: " + gameState + ", currentScore: " + currentScore + ", "
                        + "friendScore: " + friendScore)
            }
        }
    }

    /**
     * 添加分数消息
     */
    private fun appendScoreMsg(currentScore: Int, friendScore: Int, list: MutableList<IIMdata>) {
        // The game info comes from the callback view, not from IGameInfoService. Either avatar can
        // be null if the user is not yet in userInfoMap.
        val gameInfo = callback.getGameInfo()
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("GameMsgInterceptor", "checkScoreUpdate mTargetUid:%d", targetUid)
        }
        //获取当前用户的头像信息
        val myInfo = imContext.imUserInfoVM.userInfoMap[AccountUtil.getUid()]
        val otherInfo = imContext.imUserInfoVM.userInfoMap[targetUid]
        val scoreMessageData = ImMessageFactory.createScoreMessage(gameInfo, callback.getPkId(),
                System.currentTimeMillis(), targetUid, myInfo?.avatar, otherInfo?.avatar, currentScore, friendScore)
        list.add(scoreMessageData)
        if (scoreMessageData.messageDBBean != null) {
            imContext.imMsgVm.saveMessage(scoreMessageData.messageDBBean!!)
        }
        // This statistics event is reported each time a score message is appended.
        HiidoStatis.reportEvent(HiidoEvent.obtain()
                .eventId("20023799")
                .put("function_id", "score_pop_show"))
    }

    /**
     * This interceptor adds nothing when a message arrives; its messages come only from
     * showGameScoreCard.
     */
    override fun onMessageAdded(imList: MutableList<IIMdata>, msg: IIMdata) {
        super.onMessageAdded(imList, msg)
    }
}
