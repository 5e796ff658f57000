package com.yy.yylite.commonbase.hiido;

import com.yy.base.logger.MLog;

/**
 * Statistics reporting. There is no statistics backend here, so each report is written to the
 * log.
 */
public class HiidoStatis {
    private static final String TAG = "HiidoStatis";

    /** Reports an event in the next batch. */
    public static void reportEvent(HiidoEvent event) {
        // A null event is dropped without any log line.
        if (event != null) {
            MLog.info(TAG, "event %s", event);
        }
    }

    /** Reports an event at once. */
    public static void reportEventNow(HiidoEvent event) {
        // Logs at once, just as reportEvent does; only the message differs.
        if (event != null) {
            MLog.info(TAG, "event now %s", event);
        }
    }

    /** Reports the result of a request: the code of a call to uri that took timeMs. */
    public static void reportReturnCode(int scode, String uri, long timeMs, String code) {
        // Unlike the event methods, this logs even when uri or code is null.
        MLog.info(TAG, "return code scode=%d uri=%s time=%dms code=%s", scode, uri, timeMs, code);
    }
}
