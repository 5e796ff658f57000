package com.yy.im.model;

import com.yy.appbase.data.ImMessageDBBean;

/**
 * Session type 12: a pushed message with a link (msgType 48, the link in reserve1), shown with
 * its title (reserve2), image and text.
 */
public class GamePushChatSession extends ChatSession<ImMessageDBBean> {

    public GamePushChatSession(ImMessageDBBean lastMessage) {
        super(12, lastMessage);
    }

    @Override
    public void refreshData() {
        ImMessageDBBean message = getLastMessage();
        setSessionId(message.getSessionId());
        setUid(message.getUid());
        setStatus(1);
        setTitle(message.getReserve2());
        setAvatarUrl(message.getImageUrl() != null ? message.getImageUrl() : "");
        setTimestamp(message.getSendTime());
        refreshSummary();
        countMessage(message.getSendTime(), !message.isRead());
    }

    /** Rebuilds the summary from the message. */
    public void refreshSummary() {
        setSummary(getLastMessage().getContent());
    }

    public ImMessageDBBean getMessageBean() {
        return getLastMessage();
    }
}
