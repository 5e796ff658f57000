package com.yy.appbase.kvomodule.module;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * The IM KVO module: the signed-in user's chat sessions, by kind (com.yy.im.model.ChatSession
 * items), and their changes.
 */
public interface ImModule {
    LiveData<List<?>> getNormalChatSessions();

    LiveData<List<?>> getStrangerSessions();

    LiveData<List<?>> getGamePublicChatSessions();

    LiveData<List<?>> getOfficialAccountChatSessions();

    /** Removes the session sessionId from every list. */
    void deleteSession(String sessionId);

    /** Puts session into its list, replacing the one with its session id. */
    void updateSession(Object session);

    void updateStrangerSession(Object session);

    void updateGamePublicSession(Object session);

    void updateOfficialAccountSession(Object session);
}
