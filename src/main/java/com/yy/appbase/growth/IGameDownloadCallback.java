package com.yy.appbase.growth;

/** Hears whether the game gid was downloaded. */
public interface IGameDownloadCallback {
    /**
     * success false covers any failure, and no reason is given.
     */
    void onResult(String gid, boolean success);
}
