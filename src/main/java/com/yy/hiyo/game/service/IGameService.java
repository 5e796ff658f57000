package com.yy.hiyo.game.service;

import com.yy.hiyo.game.base.bean.GameInfo;

/** The games' packages on this device. */
public interface IGameService {
    /** Whether game is downloaded and can be played. */
    boolean isGameValid(GameInfo game);

    /** Downloads game; its downloadInfo's state tells how far it is. */
    void downloadGame(GameInfo game);
}
