package com.yy.hiyo.game.service.bean;

import com.yy.appbase.data.UserInfoBean;
import com.yy.hiyo.game.base.GameModel;
import com.yy.hiyo.game.base.bean.GameInfo;

/**
 * A game match under way: the user it matched with, once found.
 */
public class GameMatchContext {
    /**
     * Null until a user is matched; the team and 2V2 contexts always pass null here.
     */
    private final UserInfoBean otherInfo;

    public GameMatchContext(UserInfoBean otherInfo) {
        this.otherInfo = otherInfo;
    }

    /** The game to play with the matched user. */
    public GameModel update2GameModel(GameInfo game) {
        return new GameModel(game, otherInfo);
    }
}
