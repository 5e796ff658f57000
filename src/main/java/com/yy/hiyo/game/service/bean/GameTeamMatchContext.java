/*
 * Carries a team game's match from an invite: the game, its mode code, the team and the inviting
 * user, all set by the caller after construction, plus extra key values.
 */
package com.yy.hiyo.game.service.bean;

import com.yy.hiyo.game.base.bean.GameInfo;

import java.util.HashMap;
import java.util.Map;

/** A team game's match joined from an invite. */
public class GameTeamMatchContext extends GameMatchContext {
    public final GameContextDef.JoinFrom joinFrom;
    /**
     * A public mutable map; addExtendValue writes into it, a repeated key replacing the earlier
     * value.
     */
    public final Map<String, Object> extend = new HashMap<>();
    private GameInfo gameInfo;
    private int multiModeCode;
    private String teamId;
    private long inviteUid;

    public GameTeamMatchContext(GameContextDef.JoinFrom joinFrom) {
        // No matched user is passed to GameMatchContext, so update2GameModel builds its GameModel
        // with null for that user.
        super(null);
        this.joinFrom = joinFrom;
    }

    public void setGameInfo(GameInfo gameInfo) { this.gameInfo = gameInfo; }
    public void setMultiModeCode(int multiModeCode) { this.multiModeCode = multiModeCode; }
    public void setTeamId(String teamId) { this.teamId = teamId; }
    public String getTeamId() { return teamId; }
    public void setInviteUid(long inviteUid) { this.inviteUid = inviteUid; }

    public void addExtendValue(String key, Object value) {
        extend.put(key, value);
    }
}
