/*
 * Handles overdue PK game invites. parse reads the "pk" JSON and builds a GameMessageModel; if
 * IGameInfoService knows the game, it either runs an InviteUpstreamNotifier at once or first sends
 * a coin-enough check whose CoinCheckCallback runs it later. The notifier calls back into
 * postOverdueMessage and reads parseCallback, so both are public. When requestAi is set, a delayed
 * main-thread task may register a lifecycle listener that requests a sync on the next game preload
 * and then unregisters itself. parse always returns an empty builder, and all real output goes
 * through notifications and services.
 */
package com.yy.im.parse.item

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.im.GameMessageModel
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.StringUtils
import com.yy.framework.core.BaseMsgDef
import com.yy.framework.core.MsgDispatcher
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.hiyo.game.base.bean.CheckGoinConifg
import com.yy.hiyo.game.base.bean.GameInfo
import com.yy.hiyo.game.service.IGameCenterService
import com.yy.hiyo.game.service.IGameInfoService
import com.yy.hiyo.game.service.bean.GamePlayContext
import com.yy.hiyo.game.service.protocol.GameLifeWrapper
import com.yy.hiyo.im.ImMsgUtils
import com.yy.hiyo.im.base.MsgData
import com.yy.hiyo.im.base.data.MessageBuilder
import com.yy.im.ImNotifyConst
import com.yy.im.parse.ImMsgCallback
import com.yy.im.parse.MsgParser
import ikxd.msg.MsgInnerType
import org.json.JSONException

class PkOverdueInviteParser(val parseCallback: ImMsgCallback) : MsgParser() {
    private val logTag = 10000
    /**
     * buildGameMessage subtracts this from the send time. A sendTime of 100000 gives a serverTime
     * of 70000.
     */
    private val pkOverdueMillis = 30000
    override fun parse(msg: MsgData?): MessageBuilder? {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(parserName, "接收到过期游戏邀请沉淀消息")
        }
        if (msg != null) {
            // If the message text yields no JSON object, nothing is forwarded and an empty builder
            // is returned.
            var json = ImMsgUtils.parseMsgJson(msg.msg).first
            json?.apply {
                // Only messages with a "pk" key do anything. optBoolean defaults requestAi to
                // false, and optString gives an empty gameId when "gameid" is missing.
                if (this.has("pk")) {
                    val pk = this.optJSONObject("pk")
                    val requestAi = pk.optBoolean("requestAi")
                    val gameId = pk.optString("gameid")
                    val gameMessageData = buildGameMessage(gameId, msg)
                    // source is read from the root object, not from the "pk" object.
                    gameMessageData.source = this.optInt("source")
                    // Without IGameInfoService, neither the AI follow-up nor the invite forwarding
                    // happens.
                    val iGameInfoService = parseCallback.getServiceManager().getService(IGameInfoService::class.java)
                    iGameInfoService?.apply {
                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info(parserName, "requestAi:$requestAi")
                        }
                        if (requestAi) {
                            // The task is posted with a delay argument of 60000L, so the playing
                            // and channel checks reflect the state at that later time, not at
                            // parse time. The listener is registered only if no game is playing
                            // and no channel id is set.
                            YYTaskExecutor.postToMainThread(
                                Runnable {
                                    val iGameCenterService = parseCallback.getServiceManager().getService(IGameCenterService::class.java)
                                    val isInGameOrVoiceRoom = iGameCenterService.isPlaying || StringUtils.isNotEmpty(RuntimeContext.getChannelId())
                                    if (!isInGameOrVoiceRoom) {
                                        registerGameLifecycle(msg.fromUid)
                                    }
                                    if (MLog.isLogLevelBlowInfo()) {
                                        MLog.info(parserName, "isInGameOrVoiceRoom:$isInGameOrVoiceRoom")
                                    }
                                }, 60000L
                            )
                        }
                        // The game lookup runs at once and does not wait for the delayed task. An
                        // unknown game id is only logged, and the invite goes no further.
                        val gameInfo: GameInfo? = this.getGameInfoByGid(gameMessageData.gameId)
                        if (gameInfo == null) {
                            if (MLog.isLogLevelBlowInfo()) {
                                MLog.info(parserName, "Do not have gameId=%s", gameMessageData.gameId)
                            }
                        } else {
                            val isGoldGame = gameMessageData.isGoldGame
                            // The same notifier is either run now or handed to CoinCheckCallback
                            // as its continuation, so the forwarding logic lives in one place.
                            val upStreamNotifier = InviteUpstreamNotifier(gameMessageData, this@PkOverdueInviteParser, msg!!)
                            if (MLog.isLogLevelBlowInfo()) {
                                MLog.info(parserName, "on receive game invite msg,isGoldGame:%b", isGoldGame)
                            }
                            if (isGoldGame) {
                                // For gold games, forwarding waits until
                                // MSG_CHECK_SELF_COIN_ENOUGH reports back through
                                // CoinCheckCallback with status 1. Otherwise nothing is forwarded.
                                val checkConifg = CheckGoinConifg(CoinCheckCallback(upStreamNotifier, this@PkOverdueInviteParser, msg), gameInfo, 3)
                                MsgDispatcher.getInstance().sendMessage(BaseMsgDef.MSG_CHECK_SELF_COIN_ENOUGH, -1, -1, checkConifg)
                            } else {
                                upStreamNotifier.run()
                            }
                        }
                    }
                }
            }
        }
        return MessageBuilder.newInstance()
    }

    /**
     * Fills the model with fixed markers: time-limit type 1 (which InviteUpstreamNotifier
     * requires), type 0 and a fixed pkId. A null msgData gives a serverTime of 0 and a sender of
     * 0, and the receiver is always the current account uid.
     */
    private fun buildGameMessage(gameId: String, msgData: MsgData?): GameMessageModel {
        val gameMessageModel = GameMessageModel()
        gameMessageModel.gameId = gameId
        gameMessageModel.gameTimeLimitType = 1
        gameMessageModel.type = 0
        gameMessageModel.pkId = "-2222222"
        gameMessageModel.serverTime = if (msgData != null) msgData.sendTime - pkOverdueMillis else 0L
        gameMessageModel.fromUserId = if (msgData != null) msgData.fromUid else 0L
        gameMessageModel.toUserId = AccountUtil.getUid()
        return gameMessageModel
    }

    /**
     * Only registerGameLifecycle adds this listener. On its first preload it asks parseCallback
     * for a sync and then unregisters itself so later preloads do nothing. If IGameCenterService
     * is missing at that moment, it stays registered.
     */
    private val gameLifecycleListener: GameLifeWrapper = object : GameLifeWrapper() {
        override fun onPreloadGame(context: GamePlayContext) {
            super.onPreloadGame(context)
            parseCallback.onSyncRequired()
            var iGameCenterService: IGameCenterService? = parseCallback.getServiceManager().getService(IGameCenterService::class.java)
            if (iGameCenterService != null) {
                iGameCenterService.unRegisterGameLifecycle(this)
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(parserName, "unRegisterGameLifecycle")
                }
            }
        }
    }

    /**
     * The room change is reported for the inviter uid before registering, even when
     * IGameCenterService is absent and no listener gets added.
     */
    private fun registerGameLifecycle(uid: Long) {
        parseCallback.onRoomChange(uid)
        var iGameCenterService: IGameCenterService? = parseCallback.getServiceManager().getService(IGameCenterService::class.java)
        if (iGameCenterService != null) {
            iGameCenterService.registerGameLifecycle(gameLifecycleListener)
        }
    }

    /**
     * Builds a content-type 6 chat message that carries the game model as its ext object and
     * announces it as IM_RECEIVE_SINGLE_MESSAGE. Null beans and any inner type other than
     * kMsgInnerPKOverdue are ignored.
     */
    fun postOverdueMessage(bean: MsgData?, gameMessageData: GameMessageModel?) {
        try {
            if (bean == null) {
                return
            }
            // msgInnertype is a Long, so the enum value is widened to Long before the comparison.
            if (bean.msgInnertype != MsgInnerType.kMsgInnerPKOverdue.value.toLong()) {
                return
            }
            val imMessageDBBean = MessageBuilder.newInstance().clientSendTime(bean.sendTime).sendTime(bean.sendTime)
                .sendByMe(false).msgId(StringUtils.parseLong(bean.seq)).sessionId(bean.sessionId).contentType(6)
                .uid(bean.fromUid).extObj(gameMessageData).builder()
            // The message is built on the calling thread; only the notify call is posted to the
            // main thread.
            YYTaskExecutor.postToMainThread(
                Runnable { NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, imMessageDBBean)) }
            )
        } catch (e: JSONException) {
            MLog.error(parserName, e)
        }
    }
}
