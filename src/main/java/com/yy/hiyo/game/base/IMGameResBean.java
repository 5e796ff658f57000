package com.yy.hiyo.game.base;

/**
 * The game server's answer to the user's PK invite of targetUid: its code (0, or 1011 full, 1010
 * under maintenance, 1001 no such game) and the pk id the invite got.
 */
public class IMGameResBean {
    private final int code;
    private final String gameId;
    private final String pkId;
    private final long targetUid;
    private final boolean goldGame;

    /**
     * All fields are final; the answer is kept as the server gave it, including targetUid, the
     * invited user.
     */
    public IMGameResBean(int code, String gameId, String pkId, long targetUid, boolean goldGame) {
        this.code = code;
        this.gameId = gameId;
        this.pkId = pkId;
        this.targetUid = targetUid;
        this.goldGame = goldGame;
    }

    public int getCode() { return code; }
    public String getGameId() { return gameId; }
    public String getPkId() { return pkId; }
    public long getTargetUid() { return targetUid; }
    public boolean isGoldGame() { return goldGame; }
}
