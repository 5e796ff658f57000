package com.yy.hiyo.game.service;

/** The game module's sounds. */
public interface IGameAudioService {
    /** Plays the sound named name. */
    void play(String name);
}
