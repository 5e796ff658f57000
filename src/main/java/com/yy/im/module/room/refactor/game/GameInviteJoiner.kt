/*
 * Joins the game an IM invite points to, or starts downloading it when it is not playable yet. The
 * game is looked up by gid. The room id and payload go into a play context marked as joined from
 * IM, which is handed to the game center service.
 */
package com.yy.im.module.room.refactor.game

import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.env.RuntimeContext
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.ToastUtils
import com.yy.hiyo.game.base.singlegame.indie.IndieGamePlayContext
import com.yy.hiyo.game.service.IGameCenterService
import com.yy.hiyo.game.service.IGameInfoService
import com.yy.hiyo.game.service.IGameService
import com.yy.hiyo.game.service.bean.GameContextDef
import com.yy.im.R

/**
 * Title: 加入邀请的游戏
 */
class GameInviteJoiner {
    //邀请加入游戏
    fun joinInviteGame(gid: String?, roomId: String?, info: String?) {
        // A missing service or an unknown gid ends the call silently, with no toast and no
        // download.
        val gameInfo = ServiceManagerProxy.getServiceManager()?.getService(IGameInfoService::class.java)?.getGameInfoByGid(gid) ?: return
        val iGameService = ServiceManagerProxy.getServiceManager()?.getService(IGameService::class.java) ?: return
        if (iGameService.isGameValid(gameInfo)) {
            val context = IndieGamePlayContext.Builder(GameContextDef.JoinFrom.FROM_IM)
                .roomId(roomId)
                .payload(info)
                .build()
            // Tags the context so the game sees it was launched from an in-game invite.
            context.addExtendValue("game_from", GameContextDef.GameFrom.GAME_INNER_INVITE.getId())
            ServiceManagerProxy.getServiceManager()?.getService(IGameCenterService::class.java)?.joinGame(gameInfo, context)
        } else {
            // The game is not valid: the user is told a download starts, and no join happens in
            // this call.
            ToastUtils.showToast(
                RuntimeContext.sApplicationContext, ResourceUtils.getString(R.string.tips_game_start_download),
                1
            )
            iGameService.downloadGame(gameInfo)
        }
    }
}
