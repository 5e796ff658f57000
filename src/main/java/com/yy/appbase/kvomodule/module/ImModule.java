package com.yy.appbase.kvomodule.module;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.yy.im.model.ChatSession;

import java.util.List;

/**
 * The IM KVO module: the signed-in user's chat sessions, by list (the main list and the lists
 * behind its entrance rows), the actions on them, and how they are shown.
 */
public interface ImModule {
    /**
     * The main list's sessions; observers are told each time the list is set.
     */
    MutableLiveData<List<ChatSession>> getNormalChatSessions();

    /**
     * The sessions of the stranger list (list type 2).
     */
    MutableLiveData<List<ChatSession>> getStrangerSessions();

    /**
     * The game official accounts, shown behind their entrance row when getShowGamePublicEntrance
     * is true.
     */
    MutableLiveData<List<ChatSession>> getGamePublicChatSessions();

    /**
     * The activity accounts, shown behind their entrance row when getShowOfficialAccountEntrance
     * is true.
     */
    MutableLiveData<List<ChatSession>> getOfficialAccountChatSessions();

    /** Deletes the session sessionId: its row, wherever it is, and what is stored of it. */
    void deleteSession(String sessionId);

    /** Deletes the stranger sessions with these ids. */
    void deleteStrangerSessions(List<String> sessionIds);

    /** Puts session into its list (or updates it there), and stores its state. */
    void updateSession(ChatSession session);

    /** Shows and stores the state of the session sessionId again, after a change made to it. */
    void updateSession(String sessionId);

    /**
     * As updateSession, for a session of the stranger list.
     */
    void updateStrangerSession(ChatSession session);

    /**
     * As updateSession, for a game official account's session.
     */
    void updateGamePublicSession(ChatSession session);

    /**
     * As updateSession, for an activity account's session.
     */
    void updateOfficialAccountSession(ChatSession session);

    /** A tap on a row of list listType (1 the main list, 2 the stranger list). */
    void handleClickItem(ChatSession session, View view, int position, int listType);

    /** A long press on a row of list listType. */
    void handleLongClickItem(ChatSession session, View view, int position, int listType);

    /** The row layouts of list type. */
    ISessionMsgUIMapper getSessionMsgUIMapper(int type);

    /** True when the game official accounts are listed behind their entrance row. */
    boolean getShowGamePublicEntrance();

    /** True when the activity accounts are listed behind their entrance row. */
    boolean getShowOfficialAccountEntrance();

    /** Asks the online state of the users of these sessions; their rows show it. */
    void getUserOnlineState(List<ChatSession> sessions);

    /** The chats page was shown. */
    void onPageShow();

    /** The chats page was hidden. */
    void onPageHide();

    /** A page of sessions was shown. */
    void onShow();

    /** A page of sessions was hidden. */
    void onHide();

    /** The conversations in the main list. */
    int getMessageListCount();

    /** The unread messages of the main list's rows that show a count. */
    int getUnreadMessageCount();

    /** The rows of the main list that show unread. */
    int getUnreadRedCount();
}
