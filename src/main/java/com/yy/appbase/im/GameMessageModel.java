package com.yy.appbase.im;

/**
 * A game invite and its answers (accept, reject, cancel) as IM messages carry them; read from an
 * invite's JSON payload, whose keys are these fields' names.
 */
public class GameMessageModel {
    /**
     * The field names are the JSON keys, so renaming a field stops it from being read out of
     * payloads.
     */
    private String gameId; // the game
    private String gameName;
    private String pkId; // the invite (one game round)
    private int gameVersion; // the sender's module version, e.g. 20315; 0 when unknown
    /**
     * The sender of the invite. This is separate from from, which says who made the card.
     */
    private long fromUserId;
    private long toUserId;
    private int type; // 0 invite, 1 cancel, 2 reject, 3 accept
    private int source;
    private long serverTime; // when the invite was sent (ms, server time)
    private int gameTimeLimitType; // 1 or 2 for an invite that expires
    private long shadowUid; // the uid an AI user plays under; 0 for none
    private boolean goldGame; // a game played for coins
    private int from; // who made the invite card: 0 me, else the peer
    private String toUserName;
    private String content; // the text shown when the invite shows as a plain tip
    private int inviteType; // 0 and 1: invites the game's own page shows
    private String fromUserAvatar;
    private String fromUserName;
    private int fromUserSex;
    private boolean fromTeamInvite; // a team game's invite
    private String teamId;
    private int imGameInviteSource; // where in the chat the invite was made
    private int precipitationSource; // 1: made from a kept invite card
    private int gameTemplate; // the team mode (template) of a team game's invite; 0 for none
    private String roomId; // an independent game's room
    private String infoPayload;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    /**
     * 0 means unknown, so any version comparison must treat 0 on its own.
     */
    public int getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(int gameVersion) {
        this.gameVersion = gameVersion;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * This is server time, so comparing it with the device clock is off by however far the device
     * clock differs.
     */
    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public int getGameTimeLimitType() {
        return gameTimeLimitType;
    }

    public void setGameTimeLimitType(int gameTimeLimitType) {
        this.gameTimeLimitType = gameTimeLimitType;
    }

    public long getShadowUid() {
        return shadowUid;
    }

    public void setShadowUid(long shadowUid) {
        this.shadowUid = shadowUid;
    }

    public boolean isGoldGame() {
        return goldGame;
    }

    public void setGoldGame(boolean goldGame) {
        this.goldGame = goldGame;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getInviteType() {
        return inviteType;
    }

    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public int getFromUserSex() {
        return fromUserSex;
    }

    public void setFromUserSex(int fromUserSex) {
        this.fromUserSex = fromUserSex;
    }

    public int getImGameInviteSource() {
        return imGameInviteSource;
    }

    public void setImGameInviteSource(int imGameInviteSource) {
        this.imGameInviteSource = imGameInviteSource;
    }

    public int getPrecipitationSource() {
        return precipitationSource;
    }

    public void setPrecipitationSource(int precipitationSource) {
        this.precipitationSource = precipitationSource;
    }

    /**
     * gameTemplate, roomId, infoPayload, fromTeamInvite and teamId have no setters. Only a reader
     * that sets fields by name, such as the JSON reader, can fill them.
     */
    public int getGameTemplate() {
        return gameTemplate;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getInfoPayload() {
        return infoPayload;
    }

    @Override
    public String toString() {
        // Only ids, type and time appear here; names, avatars and content are not logged.
        return "GameMessageModel{gameId=" + gameId + ", pkId=" + pkId + ", type=" + type + ", from=" + fromUserId
                + ", to=" + toUserId + ", serverTime=" + serverTime + "}";
    }

    public boolean isFromTeamInvite() {
        return fromTeamInvite;
    }

    public String getTeamId() {
        return teamId;
    }

}
