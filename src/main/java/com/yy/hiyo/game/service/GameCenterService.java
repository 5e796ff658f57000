package com.yy.hiyo.game.service;

import com.yy.hiyo.game.service.bean.GamePlayContext;
import com.yy.hiyo.game.service.protocol.GameLifeWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game module's game center, plainly: whether a game is being played, and the life listeners,
 * told when a game is loaded.
 */
public class GameCenterService implements IGameCenterService {
    private final List<GameLifeWrapper> mListeners = new CopyOnWriteArrayList<>();
    private volatile boolean mPlaying;

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void registerGameLifecycle(GameLifeWrapper listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unRegisterGameLifecycle(GameLifeWrapper listener) {
        mListeners.remove(listener);
    }

    /** A game is loaded to be played: the listeners are told, and the user counts as playing. */
    public void preloadGame(GamePlayContext context) {
        mPlaying = true;
        for (GameLifeWrapper listener : mListeners) {
            listener.onPreloadGame(context);
        }
    }

    /** The game ended. */
    public void exitGame() {
        mPlaying = false;
    }
}
