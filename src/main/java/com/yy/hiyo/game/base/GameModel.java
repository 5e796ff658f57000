package com.yy.hiyo.game.base;

import com.yy.appbase.data.UserInfoBean;
import com.yy.hiyo.game.base.bean.GameInfo;

/**
 * A game about to be played with another user: the game and the other player.
 */
public class GameModel {
    private final GameInfo gameInfo;
    private final UserInfoBean otherInfo;

    /**
     * Both are final and passed through as given, null included.
     */
    public GameModel(GameInfo gameInfo, UserInfoBean otherInfo) {
        this.gameInfo = gameInfo;
        this.otherInfo = otherInfo;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public UserInfoBean getOtherInfo() {
        return otherInfo;
    }
}
