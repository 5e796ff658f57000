package com.yy.im.addfriend.stats

import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/** The friend list page's statistics. */
object FriendListStatsReporter {
    /**
     * Friend list events share this id, and function_id tells them apart.
     */
    private const val EVENT_ID = "20023781"

    /** The friend list was shown with count friends. */
    fun reportFriendCount(count: Int) {
        // The count is sent as a decimal string.
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", "friend_count").put("friend_num", count.toString()))
    }

    /** The add-friend button of the friend list was tapped. */
    fun report() {
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", "add_friend_click"))
    }

    private fun reportAddFriends(functionId: String) {
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(ADD_FRIENDS_EVENT_ID).put("function_id", functionId))
    }

    /** The add-friends page's contacts entry was tapped. */
    fun reportContactEntry() = reportAddFriends("add_friends_contact_click")

    /** The add-friends page's Facebook entry was tapped. */
    fun reportFacebookEntry() = reportAddFriends("add_friends_facebook_click")

    /** The add-friends page's Zalo entry was tapped. */
    fun reportZaloEntry() = reportAddFriends("add_friends_zalo_click")

    /** The sources the user had given when the add-friends page opened from source. */
    fun reportSourceStats(contact: Boolean, facebook: Boolean, zalo: Boolean, source: Int) {
        // Each state is sent as "1" given or "0" not, and source as a decimal string.
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(ADD_FRIENDS_EVENT_ID).put("function_id", "add_friends_show")
            .put("contact_state", if (contact) "1" else "0").put("fb_state", if (facebook) "1" else "0")
            .put("zalo_state", if (zalo) "1" else "0").put("source", source.toString()))
    }

    /**
     * Add-friends page events share this id. Declaring it after its use is fine inside an object.
     */
    private const val ADD_FRIENDS_EVENT_ID = "20028823"
}
