package com.yy.hiyo.game.service.protocol;

import com.yy.hiyo.game.service.bean.GamePlayContext;

/**
 * Listens to the life of games (registered with IGameCenterService); each step does nothing
 * unless overridden.
 */
public class GameLifeWrapper {
    /** A game is being loaded before it starts. */
    public void onPreloadGame(GamePlayContext context) {
    }

    /** The game ended (exitType: how it was left); the context carries its result, if any. */
    public void onGameExited(GamePlayContext context, int exitType) {
    }
}
