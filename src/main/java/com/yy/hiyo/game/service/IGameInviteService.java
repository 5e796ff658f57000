package com.yy.hiyo.game.service;

import com.yy.appbase.im.GameMessageModel;
import com.yy.hiyo.game.service.callback.IIMGameInviteListener;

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

    /** listener hears each invite and answer received (and incompatible invites) from now on. */
    void registerGameInviteListener(IIMGameInviteListener listener);

    /**
     * listener hears no more invites or answers.
     */
    void unregisterGameInviteListener(IIMGameInviteListener listener);

    /** Keeps the invite pkId the user (uid) made to targetUid of game (type 1: a PK invite). */
    void addGameInvite(com.yy.hiyo.game.base.bean.GameInfo game, long uid, long targetUid, String pkId, int type,
                       long time, int source, boolean goldGame);

    /** Whether the invite pkId still waits for an answer. */
    boolean isGameInviteExist(String pkId);

    /** Forgets the invite pkId. */
    void removeGameInvite(String pkId);

    /** The pk id of the invite the game window pushes now, or null. */
    String getPushPkId();

    /** PK invites with the game server. */
    IPkGameInviteService getPkGameInviteService();

    /** Team invites with the game server, or null when the game module has none. */
    ITeamGameInviteService getGameTeamInviteService();

    /** Independent games' room invites, or null. */
    IMsgGameInviteService getMsgInviteService();
}
