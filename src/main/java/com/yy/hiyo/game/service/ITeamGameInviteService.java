package com.yy.hiyo.game.service;

import com.yy.hiyo.game.service.callback.IIMTeamGameListener;

/** Team game invites with the game server. */
public interface ITeamGameInviteService {
    /** listener no longer hears the team invites' answers. */
    void unRegisterImTeamGameListener(IIMTeamGameListener listener);
}
