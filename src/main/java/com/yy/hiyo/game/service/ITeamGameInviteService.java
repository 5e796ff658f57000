package com.yy.hiyo.game.service;

import com.yy.hiyo.game.service.callback.IIMTeamGameListener;

/** Team game invites with the game server. */
public interface ITeamGameInviteService {
    /** Answers fromUid's invite into team teamId of game gid; listener hears the answer. */
    void teamImInviteAccept(String gid, String template, String teamId, boolean accept, long fromUid,
                            IIMTeamGameListener listener);
}
