package com.yy.im.report

import com.yy.framework.core.MsgDispatcher
import com.yy.im.messagedefs.ChatMessageDef
import com.yy.im.model.ChatSession
import com.yy.im.report.session.SessionReportBean
import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis
import java.util.concurrent.ConcurrentHashMap

/**
 * The IM session list's statistics.
 */
object ImReport {
    /**
     * Every event here shares this id; function_id tells them apart.
     */
    private const val EVENT_ID = "20023781"

    /**
     * What the user does with the session rows, reported as it happens, and what is left unread:
     * the rows with unread (pairs: session id to its unread count and session type) and the
     * unread by session type (beans). Each change to these asks the session report controller to
     * save them (ChatMessageDef.reportMsgIdFirst / reportMsgIdSecond); it reports them at the next
     * start.
     */
    object SessionClickReporter {
        /**
         * These are concurrent maps, and pairs() and beans() hand out copies, so callers never
         * iterate the live maps.
         */
        private val pairs = ConcurrentHashMap<String, Pair<Int, String>>()
        private val beans = ConcurrentHashMap<String, SessionReportBean>()

        /** The rows left with unread: session id to (unread count, session type). */
        @JvmStatic
        fun pairs(): Map<String, Pair<Int, String>> = HashMap(pairs)

        /** The unread by session type. */
        @JvmStatic
        fun beans(): Map<String, SessionReportBean> = HashMap(beans)

        /** A row got or showed new messages. */
        @JvmStatic
        fun report(session: ChatSession<*>?) {
            // This works like reportMessageShown, reportNewMessage, reportSessionUpdate and
            // reportItemVisible: they only record and save, and report nothing now.
            record(session)
        }

        /** A row's menu action (or toggle) was chosen. */
        @JvmStatic
        fun report(session: ChatSession<*>?, action: String) {
            // reportAction, reportClick and reportMenuClick all end here and send the same
            // "session_menu_click" event; only action tells them apart.
            event("session_menu_click", session).put("action", action).let { HiidoStatis.reportEvent(it) }
        }

        /** A single chat's row was shown, with its unread and how its unread is shown. */
        @JvmStatic
        fun report(uid: Long, unread: Int, showType: Int) {
            reportSingleChatShow(uid, unread, showType)
        }

        @JvmStatic
        fun reportAction(session: ChatSession<*>?, action: String) {
            report(session, action)
        }

        @JvmStatic
        fun reportClick(session: ChatSession<*>?, action: String) {
            report(session, action)
        }

        @JvmStatic
        fun reportMenuClick(session: ChatSession<*>?, action: String) {
            report(session, action)
        }

        @JvmStatic
        fun reportMessageShown(session: ChatSession<*>?) {
            record(session)
        }

        @JvmStatic
        fun reportNewMessage(session: ChatSession<*>?) {
            record(session)
        }

        @JvmStatic
        fun reportSessionUpdate(session: ChatSession<*>?) {
            record(session)
        }

        /** The chats page was shown: its rows, unread messages and rows with unread. */
        @JvmStatic
        fun reportPageShow(count: Int, unread: Int, red: Int) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", "session_page_show")
                    .put("session_count", count.toString()).put("unread_count", unread.toString())
                    .put("red_count", red.toString()))
        }

        @JvmStatic
        fun reportPageHide(count: Int, unread: Int, red: Int) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", "session_page_hide")
                    .put("session_count", count.toString()).put("unread_count", unread.toString())
                    .put("red_count", red.toString()))
        }

        @JvmStatic
        fun reportSingleChatClick(uid: Long, unread: Int, showType: Int) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", "single_chat_click")
                    .put("uid", uid.toString()).put("unread_count", unread.toString()).put("show_type", showType.toString()))
        }

        @JvmStatic
        fun reportSingleChatShow(uid: Long, unread: Int, showType: Int) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", "single_chat_show")
                    .put("uid", uid.toString()).put("unread_count", unread.toString()).put("show_type", showType.toString()))
        }

        /** A row was opened: what it had unread is read now. */
        @JvmStatic
        fun reportSessionClick(session: ChatSession<*>?) {
            read(session)
        }

        /** A row with unread was tapped. */
        @JvmStatic
        fun reportItemClick(session: ChatSession<*>?) {
            HiidoStatis.reportEvent(event("session_item_click", session))
            read(session)
        }

        @JvmStatic
        fun reportItemLongClick(session: ChatSession<*>?) {
            HiidoStatis.reportEvent(event("session_item_long_click", session))
        }

        /** A row was on screen when the list stopped scrolling. */
        @JvmStatic
        fun reportItemVisible(session: ChatSession<*>?) {
            record(session)
        }

        /** Reports the rows that were left with unread (as saved at the last run). */
        @JvmStatic
        fun reportPairs(pairs: Map<String, Pair<Int, String>>) {
            // Sends one event per row; the map keys are the session ids.
            for ((sessionId, value) in pairs) {
                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", "session_unread_left")
                        .put("session_id", sessionId).put("unread_count", value.first.toString())
                        .put("session_type", value.second))
            }
        }

        /** Reports the unread by session type (as saved at the last run). */
        @JvmStatic
        fun reportBeans(beans: Map<String, SessionReportBean>) {
            // Sends one event per session type; the map keys are not sent.
            for (bean in beans.values) {
                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", "session_unread_type")
                        .put("session_type", bean.group).put("unread_type", bean.type)
                        .put("unread_count", bean.number.toString()).put("readed", if (bean.readed) "1" else "0"))
            }
        }

        private fun record(session: ChatSession<*>?) {
            // A null session or session id records nothing and saves nothing.
            val sessionId = session?.sessionId ?: return
            val type = session.type.toString()
            // A row with no unread leaves pairs, so pairs holds only rows that have unread.
            if (session.unreadCount > 0) {
                pairs[sessionId] = Pair(session.unreadCount, type)
            } else {
                pairs.remove(sessionId)
            }
            // There is one bean per session type, made at its first record, and its number is
            // worked out again from pairs each time. Example: two type-1 rows with 3 and 2 unread
            // give bean "1" the number 5.
            val bean = beans.getOrPut(type) { SessionReportBean(group = type, type = "message") }
            // Any record marks the type unread again, even if read() had marked it read.
            bean.setNumberAndReaded(unreadOf(type), false)
            save()
        }

        private fun read(session: ChatSession<*>?) {
            val sessionId = session?.sessionId ?: return
            val type = session.type.toString()
            pairs.remove(sessionId)
            // A type that was never recorded has no bean, so reading it changes no bean.
            beans[type]?.setNumberAndReaded(unreadOf(type), true)
            save()
        }

        /**
         * Walks every pair on each call.
         */
        private fun unreadOf(type: String): Int = pairs.values.filter { it.second == type }.sumOf { it.first }

        private fun save() {
            // Both messages are sent on every record and every read.
            MsgDispatcher.getInstance().sendMessage(ChatMessageDef.reportMsgIdFirst)
            MsgDispatcher.getInstance().sendMessage(ChatMessageDef.reportMsgIdSecond)
        }

        private fun event(functionId: String, session: ChatSession<*>?): HiidoEvent =
                HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", functionId)
                        .put("session_type", (session?.type ?: -1).toString())
                        .put("unread_count", (session?.unreadCount ?: 0).toString())
    }
}
