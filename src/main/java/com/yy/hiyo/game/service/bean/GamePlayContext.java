package com.yy.hiyo.game.service.bean;

import com.yy.appbase.data.UserInfoBean;
import com.yy.hiyo.game.base.bean.GameInfo;

import java.util.List;

/** The game being started or played. */
public class GamePlayContext {
    private final GameInfo gameInfo;

    public GamePlayContext(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    private String gameResult;
    private List<UserInfoBean> allUsers;
    private UserInfoBean otherUserInfo;

    /** The result the game reported when it ended (JSON with "result"); null before. */
    public String getGameResult() {
        return gameResult;
    }

    public void setGameResult(String gameResult) {
        this.gameResult = gameResult;
    }

    /** Everyone in the game, self included. */
    public List<UserInfoBean> getAllUsers() {
        return allUsers;
    }

    public void setAllUsers(List<UserInfoBean> allUsers) {
        this.allUsers = allUsers;
    }

    /** The user played with. */
    public UserInfoBean getOtherUserInfo() {
        return otherUserInfo;
    }

    public void setOtherUserInfo(UserInfoBean otherUserInfo) {
        this.otherUserInfo = otherUserInfo;
    }
}
