package com.yy.hiyo.game.service;

import com.yy.hiyo.game.service.protocol.GameLifeWrapper;

/** Starts games and tells listeners about their life. */
public interface IGameCenterService {
    /** True while the user plays a game. */
    boolean isPlaying();

    void registerGameLifecycle(GameLifeWrapper listener);

    void unRegisterGameLifecycle(GameLifeWrapper listener);
}
