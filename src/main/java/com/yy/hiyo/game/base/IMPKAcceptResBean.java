/*
 * Immutable server reply whose fields are set once in the constructor and only read afterwards.
 * The nested Resource, also handed on by IMGamePkAcceptNotifyBean, carries the place to play the
 * game.
 */
package com.yy.hiyo.game.base;

/** The server's answer to a PK accept: its code, the game and where to play it. */
public class IMPKAcceptResBean {
    private final int code;
    private final String gameId;
    private final String pkId;
    private final boolean accept;
    private final boolean goldGame;
    private final Resource resource;

    public IMPKAcceptResBean(int code, String gameId, String pkId, boolean accept, boolean goldGame, Resource resource) {
        this.code = code;
        this.gameId = gameId;
        this.pkId = pkId;
        this.accept = accept;
        this.goldGame = goldGame;
        this.resource = resource;
    }

    public int getCode() { return code; }
    public String getGameId() { return gameId; }
    public String getPkId() { return pkId; }
    public boolean isAccept() { return accept; }
    public boolean isGoldGame() { return goldGame; }
    public Resource getResource() { return resource; }

    /** Where the game is played: its url, room and payload. */
    public static class Resource {
        /**
         * Values are stored exactly as given, nulls included; no field is checked or changed, and
         * there are no setters.
         */
        private final String url;
        private final String roomid;
        private final String payload;

        public Resource(String url, String roomid, String payload) {
            this.url = url;
            this.roomid = roomid;
            this.payload = payload;
        }

        public String getUrl() { return url; }
        public String getRoomid() { return roomid; }
        public String getPayload() { return payload; }
    }
}
