package com.yy.im.module.room.callback;

import android.view.View;

import com.yy.hiyo.emotion.base.gif.bean.GifSet;
import com.yy.hiyo.im.base.data.IIMdata;
import com.yy.im.model.ChatMessageData;
import com.yy.im.module.room.RoomUserListCallbacks;

import java.util.List;

/**
 * What the official account's message page (and its rows) ask of its controller: its messages,
 * sending, and the actions its messages offer.
 */
public interface OfficialMessageActionListener {
    /**
     * This closes the page; the view is the one that was tapped.
     */
    void closeOfficialWindow(View view);

    /** Loads the stored messages of the session and hands them to callback. */
    void loadMessages(String sessionId, RoomUserListCallbacks.UserListCallback callback);

    /** Sends a text to toUid, whose avatar and nick are given when known. */
    void sendTextMessage(String content, long toUid, String toAvatar, String toNick);

    void sendGifMessage(GifSet gifSet);

    void pickPhotoIfAllowed();

    void pickPhoto2();

    /**
     * A tap on a message's row, with the tapped view.
     */
    void handleMessageClick(View view, ChatMessageData message);

    /**
     * Opens the menu of message, from the tapped view.
     */
    void showMessageMenu(View view, ChatMessageData message);

    List<IIMdata> getMessageList();

    void trackEvent(String eventId);

    void trackEventWithExtra(String eventId, String extra);

    void trackJumpUrl(String url);

    /**
     * The uid is a boxed Long, so it may be null.
     */
    void reportUid(Long uid);

    void bindFacebook2();

    void bindZalo2();

    void requestContactPermission();

    /** The input was closed; nothing is owed to the controller by default. */
    default void onInputClosed() {
    }
}
