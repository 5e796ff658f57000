package com.yy.hiyo.game.base.teamgame;

import com.yy.hiyo.game.base.bean.GameInfo;

/** The team modes (templates) of games; a mode is named by its template id here. */
public class TeamModeHelper {
    /** The mode of game whose template id is modeId, or null for none (0). */
    public static String getModeInfoById(GameInfo game, int modeId) {
        // Example: modeId 7 gives "7"; 0, a negative id or no game gives null.
        return game == null || modeId <= 0 ? null : String.valueOf(modeId);
    }
}
