package com.yy.hiyo.game.service;

import com.yy.hiyo.game.service.callback.IIMTeamGameListener;

/** Team game invites with the game server. */
public interface ITeamGameInviteService {
    /** listener no longer hears the team invites' answers. */
    void unRegisterImTeamGameListener(IIMTeamGameListener listener);

    /** Answers fromUid's invite into team teamId of game gid (template: its team mode); listener hears the answer. */
    void teamImInviteAccept(String gid, int template, String teamId, boolean accept, long fromUid,
                            IIMTeamGameListener listener);
}
