package com.yy.im.addfriend.stats

import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/** The friend list page's statistics. */
object FriendListStatsReporter {
    private const val EVENT_ID = "20023781"

    /** The friend list was shown with count friends. */
    fun reportFriendCount(count: Int) {
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", "friend_count").put("friend_num", count.toString()))
    }

    /** The add-friend button of the friend list was tapped. */
    fun report() {
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", "add_friend_click"))
    }
}
