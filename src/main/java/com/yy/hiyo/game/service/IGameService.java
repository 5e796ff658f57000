package com.yy.hiyo.game.service;

import com.yy.hiyo.game.base.bean.GameInfo;

/** The game module's packages: whether a game can be played, and downloading it. */
public interface IGameService {
    boolean isGameValid(GameInfo game);

    void downloadGame(GameInfo game);
}
