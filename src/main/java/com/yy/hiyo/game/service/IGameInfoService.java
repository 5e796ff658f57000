package com.yy.hiyo.game.service;

import com.yy.hiyo.game.base.bean.GameInfo;

/** The games the app offers. */
public interface IGameInfoService {
    /** The game gid, or null when the app does not have it. */
    GameInfo getGameInfoByGid(String gid);
}
