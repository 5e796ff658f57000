package com.yy.hiyo.game.service.bean.pkgame;

import com.yy.hiyo.game.service.bean.GameContextDef;
import com.yy.hiyo.game.service.bean.GamePlayContext;

/** A PK game joined from an accepted invite. */
public class PkGamePlayContext extends GamePlayContext {
    public final GameContextDef.JoinFrom joinFrom;

    public PkGamePlayContext(GameContextDef.JoinFrom joinFrom) {
        // No GameInfo is known yet, so the base starts with null until setGameInfo.
        super(null);
        this.joinFrom = joinFrom;
    }
}
