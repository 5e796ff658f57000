package com.yy.im;

import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

/**
 * The statistics of the official (game) accounts' rows.
 */
public class GameOfficialReporter {
    /**
     * Every action here reports under this one event id; function_id tells the actions apart.
     */
    private static final String EVENT_ID = "20036879";

    /** What the user does with an official account's row, by the account (or game) it is of. */
    public static class GameOfficialActions {
        /** A row was removed; uri: the account it was of ("" for other rows). */
        public static void openUri(String uri) {
            report("official_session_remove", uri);
        }

        public static void reportJoinGame(String gameId) {
            report("official_join_game", gameId);
        }

        public static void reportEnterGame(String unionId) {
            report("official_enter_game", unionId);
        }

        public static void reportUnfollow(String id) {
            report("official_unfollow", id);
        }

        public static void reportFeedback(String id) {
            report("official_feedback", id);
        }

        public static void reportNotifySwitch(String id) {
            report("official_notify_switch", id);
        }

        public static void reportDelete(String id) {
            report("official_delete", id);
        }

        private static void report(String functionId, String id) {
            // A null id is reported as "", so "said" is always present.
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID)
                    .put("function_id", functionId)
                    .put("said", id != null ? id : ""));
        }
    }
}
