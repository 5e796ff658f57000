package com.yy.hiyo.game.base.teamgame;

import android.text.TextUtils;

import com.yy.hiyo.game.base.bean.GameInfo;

/** The team modes of games; a mode is named by its template id here. */
public class TeamModeHelper {
    /** The mode of game whose template id is modeId, or null for none. */
    public static String getModeInfoById(GameInfo game, String modeId) {
        return game == null || TextUtils.isEmpty(modeId) ? null : modeId;
    }
}
