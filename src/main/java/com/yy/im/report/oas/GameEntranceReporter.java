package com.yy.im.report.oas;

import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

/**
 * Reports what the user sees of official (game) accounts.
 */
public class GameEntranceReporter {
    /**
     * This id is separate from the one used by the session list's events.
     */
    private static final String EVENT_ID = "20036879";

    /**
     * Message msgId of account said was shown (as entranceType, isNewStyle, where: 4 a toast, and
     * its jump type).
     */
    public static void reportOfficialMsg(String said, String msgId, String entranceType, boolean isNewStyle,
                                         int where, int jumpType) {
        // The numbers and the flag are sent as strings: is_new_style is "1" or "0", and show_where
        // and jump_type are their decimal values.
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId(EVENT_ID)
                .put("function_id", "official_msg_show")
                .put("said", said)
                .put("msg_id", msgId)
                .put("entrance_type", entranceType)
                .put("is_new_style", isNewStyle ? "1" : "0")
                .put("show_where", String.valueOf(where))
                .put("jump_type", String.valueOf(jumpType)));
    }
}
