package com.yy.im.module.whohasseenme

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.game.service.IGameInfoService
import com.yy.hiyo.proto.ProtoManager
import com.yy.hiyo.proto.callback.SimpleProtoCallback
import com.yy.im.module.room.holder.ListGameInfo
import net.ihago.act.api.lowactive.GetSocialPlayGamesReq
import net.ihago.act.api.lowactive.GetSocialPlayGamesRsp

/**
 * The games to recommend for breaking the ice with a user: the server's social games for the two
 * users, those the app has, as the JSON list the recommend card shows (empty when none).
 */
object RecommendGameRepo {
    fun getRecommendGame(targetUid: Long, callback: ICommonCallback<String>) {
        // The signed-in user is uid_a and the target is uid_b.
        val req = GetSocialPlayGamesReq.Builder().uid_a(AccountUtil.getUid()).uid_b(targetUid).game_id("").build()
        ProtoManager.getInstance().sendRpc(req, object : SimpleProtoCallback<GetSocialPlayGamesRsp>() {
            override fun onResponse(message: GetSocialPlayGamesRsp, code: Long, reason: String?) {
                val games = ServiceManagerProxy.getService(IGameInfoService::class.java)
                // Games the app doesn't know are dropped, and with no game service every game is
                // dropped.
                val list = message.games.mapNotNull { games?.getGameInfoByGid(it.id) }
                    .map { ListGameInfo(it.gid, it.gname, it.gameMode.toString(), it.iconUrl) }
                // An empty string, not an empty JSON list, means none; code and reason are not
                // checked here.
                callback.onSuccess(if (list.isEmpty()) "" else JsonParser.toJson(list))
            }

            override fun onError(reason: String?, code: Int) {
                // A failure passes the code and reason through unchanged.
                callback.onFail(code, reason)
            }
        })
    }
}
