package com.yy.hiyo.game.base;

/** A PK invite the user asked the game server for: the game it is for. */
public class IMGameReqBean extends BaseGameReqBean {
    private final String gameId;

    /**
     * The id of the game the invite is for; final once built.
     */
    public IMGameReqBean(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }
}
