package com.yy.hiyo.game.base.bean;

import com.yy.base.event.kvo.KvoSource;

/**
 * How far a game's download is; its state can be watched (KVO field "state").
 */
public class GameDownloadInfo extends KvoSource {
    public enum DownloadState {
        none, downloading, download_pause, download_finish, download_fail
    }

    /** Where a download was started from. */
    public enum DownloadFrom {
        home, im
    }

    public final String gameId;
    /**
     * Every download starts at none.
     */
    private DownloadState state = DownloadState.none;
    private DownloadFrom from;
    /** Why the last download failed (its code and text), when it did. */
    public int downloadErrCode;
    public String downloadErrInfo;

    public GameDownloadInfo(String gameId) {
        this.gameId = gameId;
    }

    public DownloadState getState() {
        return state;
    }

    public boolean isDownloading() {
        return state == DownloadState.downloading;
    }

    public DownloadFrom getFrom() {
        return from;
    }

    public void setFrom(DownloadFrom from) {
        this.from = from;
    }

    /** Moves the download to state; watchers of "state" are told. */
    public void setState(DownloadState state) {
        setValue("state", state);
    }

    /** Pauses a running download. */
    public void pause() {
        if (isDownloading()) {
            setValue("state", DownloadState.download_pause);
        }
    }
}
