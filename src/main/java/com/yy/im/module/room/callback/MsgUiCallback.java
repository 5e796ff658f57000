package com.yy.im.module.room.callback;

import android.view.View;

import com.yy.hiyo.im.base.data.IIMdata;
import com.yy.im.model.ChatMessageData;
import com.yy.im.module.room.RoomUserListCallbacks;

import java.util.List;

/**
 * What an official account's chat page (the recharge account's) asks of its controller: its
 * messages, and what to do with the taps on the page and its rows.
 */
public interface MsgUiCallback {
    /** Loads the stored messages of the session and hands them to callback. */
    void loadSessionMessages(String sessionId, RoomUserListCallbacks.UserListCallback callback);

    /** The messages the page shows. */
    List<IIMdata> getMessages();

    void onBackClick(View view);

    /**
     * Both taps pass the tapped view and the message of its row.
     */
    void onMessageClick(View view, ChatMessageData data);

    void onMessageLongClick(View view, ChatMessageData data);

    /** Follows a message's link (url), tapped where from says. */
    void onJump(String url, String from);

    void onOpenUrl(String url);

    void onMenuClick();

    /**
     * The uid is a boxed Long, so it may be null.
     */
    void onUserClick(Long uid);

    void onCopyText(String text);

    /**
     * These are called as the page's view is created, shown and hidden.
     */
    void onViewCreated();

    void onViewShown();

    void onViewHidden();
}
