package com.yy.hiyo.game.service;

import com.yy.hiyo.game.base.bean.GameInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The games module's game list, plainly: the games put into it, by id.
 */
public class GameInfoService implements IGameInfoService {
    private final Map<String, GameInfo> mGames = new ConcurrentHashMap<>();

    /** Adds (or replaces) a game the app offers. */
    public void putGameInfo(GameInfo info) {
        if (info != null && info.getGid() != null) {
            mGames.put(info.getGid(), info);
        }
    }

    @Override
    public GameInfo getGameInfoByGid(String gid) {
        return gid == null ? null : mGames.get(gid);
    }
}
