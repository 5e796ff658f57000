package com.yy.hiyo.game.service;

import com.yy.hiyo.game.service.callback.IIndepGameAcceptCallback;

/** Invites into independent games' rooms. */
public interface IMsgGameInviteService {
    /**
     * Accepts the invite into room roomId; callback hears the result.
     */
    void indepGameAccept(String roomId, IIndepGameAcceptCallback callback);
}
