/*
 * Game recommendation card. Each bind clears the game list and rebuilds one text line per game
 * parsed from reserve3. A tap on a line looks the game up and asks the page's handler to invite
 * the peer.
 */
package com.yy.im.module.room.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.game.service.IGameInfoService
import com.yy.hiyo.mvp.base.IMvpContext
import com.yy.im.R
import com.yy.im.model.ChatMessageData

/**
 * The card of games the two can play together (msgType 72, its games the JSON list in reserve3): a
 * line per game; a tap on one invites the peer to it (the page's onGameInvite).
 */
class GameRecommendHolder(itemView: View, mvpContext: IMvpContext) : ChatBaseHolder(itemView, mvpContext) {

    fun bindData(data: ChatMessageData?) {
        super.setData(data)
        setFormatTimeInfo(itemView.findViewById(R.id.tv_time), data)
        val list = itemView.findViewById<LinearLayout>(R.id.ll_games)
        // The list is cleared first because rows are recycled. When reserve3 is missing or empty,
        // or parsing gives null, the list stays empty.
        list.removeAllViews()
        val games = data?.message?.reserve3?.takeIf { it.isNotEmpty() }
            ?.let { JsonParser.parseJsonList(it, ListGameInfo::class.java) } ?: return
        games.forEachIndexed { position, game ->
            val line = YYTextView(itemView.context)
            line.text = game.gname
            line.setTextColor(itemView.resources.getColor(R.color.im_row_text))
            line.textSize = 14f
            // The padding is in pixels and the 14f text size is in sp, since those are the units
            // these View setters take.
            line.setPadding(12, 12, 12, 12)
            line.setOnClickListener {
                // The game info is fetched at tap time and is null when the service is absent or
                // the gid is unknown. The position is the line's index, so the second game passes
                // 1.
                val info = ServiceManagerProxy.getService(IGameInfoService::class.java)?.getGameInfoByGid(game.gid)
                eventCallback?.onGameInvite(position, false, info, "im_game_recommend", null)
            }
            list.addView(line)
        }
    }

    override fun setData(data: Any?) {
        // This is a plain cast; null data hides the time and leaves an empty list.
        bindData(data as ChatMessageData?)
    }

    companion object {
        @JvmStatic
        fun createBinder(context: IMvpContext): BaseItemBinder<ChatMessageData, GameRecommendHolder> {
            return object : BaseItemBinder<ChatMessageData, GameRecommendHolder>() {
                override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): GameRecommendHolder {
                    return GameRecommendHolder(inflater.inflate(R.layout.im_item_game_recommend, parent, false), context)
                }
            }
        }
    }
}
