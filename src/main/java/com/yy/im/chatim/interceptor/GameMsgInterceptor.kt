/*
 * Listens for IM message events to fill in game icons and refresh the game view model. When a
 * message is added, its DB bean is checked: for type 19, a game id is read from the JSON in
 * reserve3 and looked up through IGameInfoService, and the found icon URL is written into the
 * bean's imageUrl. After the message list changes, the game view model in the shared IMContext is
 * refreshed, unless that context is already destroyed.
 */
package com.yy.im.chatim.interceptor

import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.game.service.IGameInfoService
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMMessageListener
import com.yy.im.module.room.refactor.game.refreshGameVM
import org.json.JSONException

/**
 * 用于处理游戏消息拦截器
 */
class GameMsgInterceptor(private val imContext: IMContext) : IMMessageListener {

    companion object

    /**
     * Changes the bean in place and returns nothing. Nothing changes if the bean is null, the type
     * is not 19, reserve3 has no "gameId" key, the service is missing, or no game matches the id.
     */
    private fun updateGameIcon(bean: ImMessageDBBean?){
        if(bean == null) return

        //类型19的消息在 reserve3 中携带游戏信息
        if(bean.msgType == 19){
            try {
                val jsonObject = JsonParser.obtainJSONObject(bean.reserve3)
                // Checking has() first means a JSON object without "gameId" leaves imageUrl as it
                // was, rather than looking up an empty id.
                if (jsonObject.has("gameId")) {
                    val gid: String = jsonObject.optString("gameId")
                    val gameInfoService = ServiceManagerProxy.getServiceManager()?.getService(IGameInfoService::class.java)
                    val gameInfo = gameInfoService?.getGameInfoByGid(gid)
                    gameInfo?.let {
                        bean.imageUrl = it.iconUrl
                    }

                }
            } catch (e: JSONException) {
                // Malformed JSON in reserve3 is only logged, so one bad message cannot stop the
                // other listener callbacks.
                MLog.error("GameMsgInterceptor", e)
            }
        }
    }

    override fun onMessageAdded(imList: MutableList<IIMdata>, msg: IIMdata) {
        super.onMessageAdded(imList, msg)
        updateGameIcon(msg.messageDBBean)
    }

    override fun onMessageListUpdated(imList: MutableList<IIMdata>, isRefresh: Boolean) {
        //判断是否处于销毁状态
        if(imContext.isDestroy) return
        // The early return above keeps this refresh from running on a context that is being torn
        // down.
        imContext.gameVM.refreshGameVM()
    }
}
