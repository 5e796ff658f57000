package com.yy.hiyo.game.service;

import com.yy.appbase.im.GameMessageModel;

/** Game invites between users: the ones received and their answers. */
public interface IGameInviteService {
    /** An invite (type 0) or an answer to one (1 cancel, 2 reject, 3 accept) arrived. */
    void receiveGameInviteMsg(GameMessageModel model);

    /** As receiveGameInviteMsg(model), from where (2: an IM message). */
    void receiveGameInviteMsg(GameMessageModel model, int from);

    /** An invite arrived for a module version this client cannot play. */
    void receiveIncompatibleMsg();

    /** fromUid's client does not have the game of invite pkId. */
    void receiveGameInvalidMsg(long fromUid, String gameId, String pkId);

    /** Whether the invite pkId still waits for an answer. */
    boolean isGameInviteExist(String pkId);

    /** Forgets the invite pkId. */
    void removeGameInvite(String pkId);

    /** The pk id of the invite the game window pushes now, or null. */
    String getPushPkId();

    /** PK invites with the game server, or null when the game module has none. */
    IPkGameInviteService getPkGameInviteService();

    /** Team invites with the game server, or null. */
    ITeamGameInviteService getGameTeamInviteService();

    /** Independent games' room invites, or null. */
    IMsgGameInviteService getMsgInviteService();
}
