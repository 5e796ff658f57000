/*
 * Sends Hiido events for rows of game official accounts being shown, tapped or unfollowed. Each
 * public function starts from event, which fills the shared event id, the function id and the
 * row's ids. It then adds its own fields before reportEvent sends the result.
 */
package com.yy.im.stat

import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/**
 * The statistics of the game official accounts' rows: shown, tapped, unfollowed.
 */
class GameEntranceReporter {
    companion object {
        private const val EVENT_ID = "20036879"

        /** A row of game gameId (its message msgId) was shown; isNewStyle: behind the entrance row. */
        fun reportShow(gameId: String?, msgId: String?, entranceType: String, isNewStyle: Boolean, where: Int) {
            // is_new_style goes out as "1" or "0", and show_where as the decimal text of where, so
            // 2 becomes "2".
            HiidoStatis.reportEvent(event("official_entrance_show", gameId, msgId, entranceType)
                    .put("is_new_style", if (isNewStyle) "1" else "0").put("show_where", where.toString()))
        }

        fun reportClick(gameId: String?, msgId: String?, entranceType: String, isNewStyle: Boolean, where: Int, jumpType: Int) {
            // Sends the same fields as reportShow, plus jump_type as the decimal text of jumpType.
            HiidoStatis.reportEvent(event("official_entrance_click", gameId, msgId, entranceType)
                    .put("is_new_style", if (isNewStyle) "1" else "0").put("show_where", where.toString())
                    .put("jump_type", jumpType.toString()))
        }

        fun reportUnfollow(gameId: String?, msgId: String?, entranceType: String) {
            HiidoStatis.reportEvent(event("official_entrance_unfollow", gameId, msgId, entranceType))
        }

        /**
         * A null gameId or msgId is sent as an empty string, so both keys are still put;
         * entranceType is non-null and is sent as given.
         */
        private fun event(functionId: String, gameId: String?, msgId: String?, entranceType: String): HiidoEvent =
                HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", functionId)
                        .put("said", gameId ?: "").put("msg_id", msgId ?: "").put("entrance_type", entranceType)
    }
}
