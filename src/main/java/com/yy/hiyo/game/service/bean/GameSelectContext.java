package com.yy.hiyo.game.service.bean;

/** What the game select page opens with: the game, its mode and where it is opened from. */
public class GameSelectContext {
    /**
     * Fixed at construction. The game id and mode stay null until their setters run, and the mode
     * is held as free text without any check.
     */
    private final GameContextDef.JoinFrom joinFrom;
    private String gameId;
    private String gameSelectMode;

    public GameSelectContext(GameContextDef.JoinFrom joinFrom) {
        this.joinFrom = joinFrom;
    }

    public GameContextDef.JoinFrom getJoinFrom() {
        return joinFrom;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameSelectMode() {
        return gameSelectMode;
    }

    public void setGameSelectMode(String gameSelectMode) {
        this.gameSelectMode = gameSelectMode;
    }
}
