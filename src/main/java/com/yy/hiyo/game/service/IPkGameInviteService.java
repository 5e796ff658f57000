package com.yy.hiyo.game.service;

import com.yy.hiyo.game.service.callback.IIMPKGameListener;

/** PK game invites with the game server: who hears its answers and notices. */
public interface IPkGameInviteService {
    void registerPKGameNotify(IIMPKGameListener listener);

    void unregisterPKGameNotify(IIMPKGameListener listener);
}
