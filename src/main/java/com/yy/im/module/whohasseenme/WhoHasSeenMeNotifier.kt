package com.yy.im.module.whohasseenme

import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/**
 * The statistics of the who-has-seen-me row's notify switch and its confirm dialog, and of the
 * visitors list.
 */
object WhoHasSeenMeNotifier {
    /**
     * Every report goes under this one event id, and function_id tells them apart.
     */
    private const val EVENT_ID = "20023781"

    /** The switch was tapped; state: "1" to turn notifications on, "0" to turn them off. */
    fun reportToggle(state: String) {
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID)
                .put("function_id", "who_has_seen_me_notify_switch").put("state", state))
    }

    /** The visitors list was shown with count visitors. */
    fun reportWindowShow(count: Int) {
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID)
                .put("function_id", "who_has_seen_me_list_show").put("count", count.toString()))
    }

    /**
     * The confirm dialog was shown.
     */
    fun reportShow() {
        report("who_has_seen_me_notify_dialog_show")
    }

    /**
     * The confirm dialog's OK was tapped.
     */
    fun reportOk() {
        report("who_has_seen_me_notify_dialog_ok")
    }

    /**
     * The confirm dialog's cancel was tapped.
     */
    fun reportCancel() {
        report("who_has_seen_me_notify_dialog_cancel")
    }

    /** The break-ice notice was put in a chat from the who-has-seen-me list. */
    fun showNotice() {
        report("who_has_seen_me_break_ice_show")
    }

    /** The follow guide bar in a chat was closed. */
    fun onFollowGuideClosed() {
        report("who_has_seen_me_follow_guide_close")
    }

    private fun report(functionId: String) {
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", functionId))
    }
}
