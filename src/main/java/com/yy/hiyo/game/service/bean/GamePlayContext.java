package com.yy.hiyo.game.service.bean;

import com.yy.hiyo.game.base.bean.GameInfo;

/** The game being started or played. */
public class GamePlayContext {
    private GameInfo gameInfo;
    private String gameUrl;
    private String roomId;
    private final java.util.Map<Long, com.yy.appbase.kvo.UserInfoKS> users = new java.util.HashMap<>();
    private final java.util.Map<String, Object> extend = new java.util.HashMap<>();

    public GamePlayContext(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /** The players' profiles, by uid. */
    public void updateUserInfo(long uid, com.yy.appbase.kvo.UserInfoKS info) {
        users.put(uid, info);
    }

    public com.yy.appbase.kvo.UserInfoKS getUserInfo(long uid) {
        return users.get(uid);
    }

    public void addExtendValue(String key, Object value) {
        extend.put(key, value);
    }
}
