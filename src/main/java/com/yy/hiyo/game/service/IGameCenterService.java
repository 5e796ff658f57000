package com.yy.hiyo.game.service;

import com.yy.hiyo.game.service.protocol.GameLifeWrapper;
import com.yy.hiyo.game.service.protocol.IMatchGameLifecycle;

/** Starts games and tells listeners about their life. */
public interface IGameCenterService {
    /** True while the user plays a game. */
    boolean isPlaying();

    /**
     * listener hears when a game is loaded and when it ends.
     */
    void registerGameLifecycle(GameLifeWrapper listener);

    /**
     * listener hears no more about games.
     */
    void unRegisterGameLifecycle(GameLifeWrapper listener);

    /** Tells listener of the game matches. */
    void registerGameMatchEvent(IMatchGameLifecycle listener);

    /** Opens the game select page of context's game; source tells where from. */
    void toSelectPage(com.yy.hiyo.game.service.bean.GameSelectContext context, int source);

    /** Shows invite inside the game window the user is in. */
    void notifyGameInvite(com.yy.appbase.im.GameMessageModel invite);

    /** Joins game with context; 0 when the game starts. */
    int joinGame(com.yy.hiyo.game.base.bean.GameInfo game, com.yy.hiyo.game.service.bean.GamePlayContext context);

    /** Starts a match of game; extra (may be null) goes with it. */
    void matchGame(com.yy.hiyo.game.base.bean.GameInfo game, com.yy.hiyo.game.service.bean.GameMatchContext context, Object extra);

    /** Starts a team match of game. */
    void teamMatchGame(com.yy.hiyo.game.base.bean.GameInfo game, com.yy.hiyo.game.service.bean.GameTeamMatchContext context);

    /** Starts the flow to join game (download, then play) from joinFrom. */
    void startJoinGameFlow(com.yy.hiyo.game.base.bean.GameInfo game, com.yy.hiyo.game.service.bean.GameContextDef.JoinFrom joinFrom);
}
