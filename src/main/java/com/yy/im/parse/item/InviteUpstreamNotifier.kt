/*
 * A Runnable that hands an overdue PK invite to the chat layer through postOverdueMessage and then
 * to IGameInviteService. PkOverdueInviteParser runs it either directly or as the continuation
 * after a passed coin check.
 */
package com.yy.im.parse.item

import com.yy.appbase.im.GameMessageModel
import com.yy.base.logger.MLog
import com.yy.hiyo.game.service.IGameInviteService
import com.yy.hiyo.im.base.MsgData

class InviteUpstreamNotifier(private val gameMessage: GameMessageModel, private val parser: PkOverdueInviteParser, private val msgData: MsgData) : Runnable {
    override fun run() {
        // Both steps need time-limit type 1 or 2. buildGameMessage always sets 1, so for invites
        // from that parser both steps run.
        if (gameMessage.gameTimeLimitType == 1 || gameMessage.gameTimeLimitType == 2) {
            parser.postOverdueMessage(msgData, gameMessage)
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(parser.parserName, "通知到上层")
        }
        if ((gameMessage.gameTimeLimitType == 1 || gameMessage.gameTimeLimitType == 2)
            && parser.parseCallback.getServiceManager().getService(IGameInviteService::class.java) != null
        ) {
            (parser.parseCallback.getServiceManager().getService(IGameInviteService::class.java) as IGameInviteService)
                .receiveGameInviteMsg(gameMessage, 2)
        }
    }

}
