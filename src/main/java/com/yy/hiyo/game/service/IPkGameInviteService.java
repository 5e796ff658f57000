package com.yy.hiyo.game.service;

import com.yy.hiyo.game.base.IMPKAcceptReqBean;
import com.yy.hiyo.game.service.callback.IIMPKGameListener;

/** PK game invites with the game server. */
public interface IPkGameInviteService {
    /** Sends the accept of a PK invite; listener hears the answer. */
    void pkGameImPkAcceptReq(IMPKAcceptReqBean req, IIMPKGameListener listener);
}
