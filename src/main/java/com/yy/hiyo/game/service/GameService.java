package com.yy.hiyo.game.service;

import com.yy.hiyo.game.base.bean.GameDownloadInfo;
import com.yy.hiyo.game.base.bean.GameInfo;

/**
 * The game module's packages, plainly: a game is playable once downloaded, and a download
 * finishes at once (no package server here).
 */
public class GameService implements IGameService {
    @Override
    public boolean isGameValid(GameInfo game) {
        return game != null && game.downloadInfo.getState() == GameDownloadInfo.DownloadState.download_finish;
    }

    @Override
    public void downloadGame(GameInfo game) {
        if (game != null) {
            game.downloadInfo.setValue("state", GameDownloadInfo.DownloadState.download_finish);
        }
    }
}
