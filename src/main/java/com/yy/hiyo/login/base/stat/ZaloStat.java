package com.yy.hiyo.login.base.stat;

import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

/** Statistics of the Zalo sign-in and binding. */
public class ZaloStat {

    /** A Zalo account was bound from a guide (the chats tab's Zalo tip). */
    public static void statZaloBindGuideSucess() {
        // Reports are filed under this event id and function_id. Changing either splits them from
        // earlier figures.
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023781").put("function_id", "zalo_guide_success"));
    }
}
