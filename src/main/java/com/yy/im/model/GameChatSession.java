package com.yy.im.model;

import com.yy.appbase.data.ImMessageDBBean;

/**
 * Session type 11: a game's messages to the user (fromType 2 for a game's own push), shown with
 * the title (reserve2) and text of the last one.
 */
public class GameChatSession extends ChatSession<ImMessageDBBean> {

    public GameChatSession(ImMessageDBBean lastMessage) {
        super(11, lastMessage);
    }

    @Override
    public void refreshData() {
        ImMessageDBBean message = getLastMessage();
        setSessionId(message.getSessionId());
        setUid(message.getUid());
        setStatus(1);
        setTitle(message.getReserve2());
        setSummary(message.getContent());
        setTimestamp(message.getSendTime());
        countMessage(message.getSendTime(), !message.isSendByMe() && !message.isRead());
    }

    public ImMessageDBBean getMessageBean() {
        return getLastMessage();
    }
}
