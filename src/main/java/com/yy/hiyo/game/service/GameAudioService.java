package com.yy.hiyo.game.service;

import com.yy.base.logger.MLog;

/** The game module's sounds, plainly: a sound played is logged (no sound files here). */
public class GameAudioService implements IGameAudioService {
    @Override
    public void play(String name) {
        // Nothing is played: each call only writes name to the log.
        MLog.info("GameAudioService", "play %s", name);
    }
}
