/*
 * Team invite results arrive as plain values: successes carry the game and team ids, sometimes
 * with a multi-mode code, and failures a numeric result code, with a reason only for invite
 * failures.
 */
package com.yy.hiyo.game.service.callback;

/** Hears team game invites' answers and notices. */
public interface IIMTeamGameListener {
    void onTeamGameImInviteSuccessRes(String gameId, String teamId, int multiModeCode);

    void onTeamGameImInviteFailRes(long resCode, String resReason);

    void onTeamGameImCancelSuccessRes(String gameId, long toUserId);

    void onTeamGameImCancelFailRes(long resCode);

    void onTeamGameImInviteAcceptRes(String gameId, String teamId, boolean isAccept, int multiModeCode);

    void onTeamGameImInviteAcceptFailRes(String gameId, String teamId, boolean isAccept, long code);

    void onTeamGameImAcceptNotify(String pkId, String toUid, int roomId, boolean isAccept);
}
