package com.yy.im.compress;

import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

/**
 * The type Game stats reporter.
 */
public class GameStatsReporter {
    /**
     * Report game event.
     *
     * @param gameInfo   the game info
     * @param functionId the function id
     * @param uid        the uid
     * @param roomId     the room id
     */
    public static void reportGameEvent(GameInfo gameInfo, String functionId, long uid, String roomId) {
        // Every report carries the fixed event ID plus the function and acting uid; the uid is
        // always sent as its decimal string.
        HiidoEvent event = HiidoEvent.obtain().eventId("20023799").put("function_id", functionId).put("act_uid", String.valueOf(uid));
        // The game and room keys are added only when those values are present, so a null argument
        // just omits that key.
        if (gameInfo != null) {
            event.put("gid", gameInfo.getGid());
        }
        if (roomId != null) {
            event.put("room_id", roomId);
        }
        HiidoStatis.reportEvent(event);

    }

}
