package com.yy.hiyo.game.base.bean;

import com.yy.base.event.kvo.KvoSource;

/**
 * How far a game's download is; its state can be watched (KVO field "state").
 */
public class GameDownloadInfo extends KvoSource {
    public enum DownloadState {
        none, downloading, download_pause, download_finish, download_fail
    }

    public final String gameId;
    private DownloadState state = DownloadState.none;

    public GameDownloadInfo(String gameId) {
        this.gameId = gameId;
    }

    public DownloadState getState() {
        return state;
    }

    public boolean isDownloading() {
        return state == DownloadState.downloading;
    }

    /** Pauses a running download. */
    public void pause() {
        if (isDownloading()) {
            setValue("state", DownloadState.download_pause);
        }
    }

    /** Where a download was asked from. */
    public enum DownloadFrom {
        im
    }

    private DownloadFrom from;

    public void setFrom(DownloadFrom from) {
        this.from = from;
    }

    public DownloadFrom getFrom() {
        return from;
    }
}
