/*
 * Reports the like-me row being shown, tapped or deleted, each as one statistics event with the
 * row's unread count; a tap also carries the like number.
 */
package com.yy.im.report

import com.yy.im.model.LikeMeSession
import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/**
 * The like-me row's statistics.
 */
object LikeMeReporter {
    /**
     * The same event id as ImReport's, so these events are told apart only by function_id.
     */
    private const val EVENT_ID = "20023781"

    @JvmStatic
    fun reportShow(session: LikeMeSession) {
        HiidoStatis.reportEvent(event("like_me_show", session))
    }

    @JvmStatic
    fun reportClick(session: LikeMeSession, likes: Int) {
        HiidoStatis.reportEvent(event("like_me_click", session).put("like_num", likes.toString()))
    }

    @JvmStatic
    fun reportDelete(session: LikeMeSession) {
        HiidoStatis.reportEvent(event("like_me_delete", session))
    }

    private fun event(functionId: String, session: LikeMeSession): HiidoEvent =
            HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", functionId)
                    .put("unread_count", session.unreadCount.toString())
}
