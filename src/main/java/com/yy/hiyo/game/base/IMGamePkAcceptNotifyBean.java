package com.yy.hiyo.game.base;

/**
 * The game server's notice that the user's PK invite pkId was answered: accepted (then where to
 * play it) or refused (refuseType 1: the peer's client does not support the game).
 */
public class IMGamePkAcceptNotifyBean {
    private final String gameId;
    private final String pkId;
    private final boolean accept;
    private final boolean goldGame;
    private final long refuseType;
    private final IMPKAcceptResBean.Resource resource;

    /**
     * All fields are final; the notice is read, never changed, after it is built.
     */
    public IMGamePkAcceptNotifyBean(String gameId, String pkId, boolean accept, boolean goldGame, long refuseType,
                                    IMPKAcceptResBean.Resource resource) {
        this.gameId = gameId;
        this.pkId = pkId;
        this.accept = accept;
        this.goldGame = goldGame;
        this.refuseType = refuseType;
        this.resource = resource;
    }

    public String getGameId() { return gameId; }
    public String getPkId() { return pkId; }
    public boolean isAccept() { return accept; }
    public boolean isGoldGame() { return goldGame; }
    public long getRefuseType() { return refuseType; }
    /**
     * The same Resource type as the accept answer's, so the place to play can be handed on as is.
     */
    public IMPKAcceptResBean.Resource getResource() { return resource; }
}
