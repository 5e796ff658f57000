/*
 * Sends Hiido events for official account rows being shown, tapped or unfollowed, all under one
 * event id, with the function ids official_account_show, official_account_click and
 * official_account_unfollow. Each public method starts from event, which sets the shared fields,
 * and adds its own before reportEvent sends it.
 */
package com.yy.im.statistics.entrance;

import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

/**
 * The statistics of the activity (official) accounts' rows: shown, tapped, unfollowed.
 */
public class GameEntranceReporter {
    private static final String EVENT_ID = "20036879";

    /** A row of account said (its message msgId, sub-account type) was shown; isLeft: behind the entrance row. */
    public static void reportShow(String said, String msgId, String saType, boolean isLeft, int where) {
        // isLeft is sent as "1" or "0" under is_new_style; where goes out as its decimal text.
        HiidoStatis.reportEvent(event("official_account_show", said, msgId, saType)
                .put("is_new_style", isLeft ? "1" : "0").put("show_where", String.valueOf(where)));
    }

    public static void reportClick(String said, String msgId, String saType, boolean isLeft, int where, int jumpType) {
        HiidoStatis.reportEvent(event("official_account_click", said, msgId, saType)
                .put("is_new_style", isLeft ? "1" : "0").put("show_where", String.valueOf(where))
                .put("jump_type", String.valueOf(jumpType)));
    }

    public static void reportUnfollow(String said, String msgId, String saType) {
        HiidoStatis.reportEvent(event("official_account_unfollow", said, msgId, saType));
    }

    /**
     * A null said or msgId becomes an empty string, so both keys are still put; saType goes into
     * entrance_type unchanged.
     */
    private static HiidoEvent event(String functionId, String said, String msgId, String saType) {
        return HiidoEvent.obtain().eventId(EVENT_ID).put("function_id", functionId)
                .put("said", said != null ? said : "").put("msg_id", msgId != null ? msgId : "")
                .put("entrance_type", saType);
    }
}
