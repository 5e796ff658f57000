package com.yy.hiyo.game.service;

import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.game.base.bean.GameDownloadInfo;
import com.yy.hiyo.game.base.bean.GameInfo;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The games module's packages, plainly: the games downloaded so far. A download ends finished
 * (the package is kept) on the main looper's next turn, telling the game's downloadInfo.
 */
public class GameService implements IGameService {
    /**
     * A concurrent set, because the main thread adds to it while any thread may call isGameValid.
     */
    private final Set<String> mDownloaded = ConcurrentHashMap.newKeySet();

    @Override
    public boolean isGameValid(GameInfo game) {
        return game != null && mDownloaded.contains(game.getGid());
    }

    @Override
    public void downloadGame(GameInfo game) {
        // A game that is already downloading or downloaded is left alone, so repeated calls start
        // one download.
        if (game == null || game.downloadInfo.isDownloading() || isGameValid(game)) {
            return;
        }
        // Set before posting, so a second call made before the post runs returns early.
        game.downloadInfo.setState(GameDownloadInfo.DownloadState.downloading);
        YYTaskExecutor.postToMainThread(() -> {
            // Added before the state changes, so a listener that sees download_finish already
            // finds isGameValid true.
            mDownloaded.add(game.getGid());
            game.downloadInfo.setState(GameDownloadInfo.DownloadState.download_finish);
        });
    }
}
