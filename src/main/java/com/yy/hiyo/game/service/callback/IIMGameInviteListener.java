package com.yy.hiyo.game.service.callback;

import com.yy.appbase.im.GameMessageModel;

/** Hears the game invites and answers that reach the user through IM messages. */
public interface IIMGameInviteListener {
    /** An invite (type 0) or an answer to one (1 cancel, 2 reject, 3 accept) arrived. */
    void onGameInviteArrived(GameMessageModel message);

    /** An invite arrived for a module version this client cannot play. */
    void onGameInviteIncompatibled();
}
