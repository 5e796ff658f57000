package com.yy.hiyo.game.service.callback;

/**
 * Hears that the user stopped following an official account (officialId) or a game's account
 * (gameId); either may be empty.
 */
public interface IGameOfficialUnsubscribeListener {
    /**
     * Either argument may be empty, so check both before acting on one.
     */
    void onUnsubscribe(String officialId, String gameId);
}
