package com.yy.hiyo.game.service;

import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.callback.IIMPKGameListener;

/** PK game invites with the game server: the user's invites and answers, and who hears back. */
public interface IPkGameInviteService {
    /**
     * listener hears the answers to the user's invites and the server's accept notices.
     */
    void registerPKGameNotify(IIMPKGameListener listener);

    /**
     * listener hears no more PK answers or notices.
     */
    void unregisterPKGameNotify(IIMPKGameListener listener);

    /** Invites targetUid to game; the listeners hear the answer (onPkGameImPkRes). */
    void pkGameImPkReq(GameInfo game, long targetUid);

    /** Answers the invite pkId of game gameId; the listeners hear the answer (onPkAcceptRes). */
    void pkGameImPkAcceptReq(String pkId, String gameId, boolean accept);

    /** Answers the invite req.pk_id as req says; listener (and the registered ones) hear the answer. */
    void pkGameImPkAcceptReq(com.yy.hiyo.game.base.IMPKAcceptReqBean req, IIMPKGameListener listener);
}
