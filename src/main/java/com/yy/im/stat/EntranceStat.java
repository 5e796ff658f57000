package com.yy.im.stat;

import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

/** Statistics of the entrance rows of the session list. */
public class EntranceStat {

    /** The game-public and official-account rows. */
    public static class GameEntranceReporter {
        /**
         * Shares its event id with both GameEntranceReporter classes; function_id tells the
         * actions apart.
         */
        private static final String EVENT_ID = "20036879";

        /**
         * A row was put on screen: its game or account id, the id of the account's message, the
         * session type, whether the rows sit behind an entrance row (isNewStyle), what kind of
         * show this is and where its message would jump (fromType).
         */
        public static void reportShow(String gameId, String publicId, String sessionType, boolean isNewStyle,
                int reportType, int fromType) {
            // Null ids are sent as "" so every event has the same keys. reportType goes out as
            // show_where and fromType as jump_type.
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID)
                    .put("function_id", "official_account_show")
                    .put("said", gameId != null ? gameId : "")
                    .put("msg_id", publicId != null ? publicId : "")
                    .put("entrance_type", sessionType)
                    .put("is_new_style", isNewStyle ? "1" : "0")
                    .put("show_where", String.valueOf(reportType))
                    .put("jump_type", String.valueOf(fromType)));
        }
    }
}
