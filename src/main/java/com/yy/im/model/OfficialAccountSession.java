package com.yy.im.model;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.hiyo.im.Utils;

/**
 * Session type 13: an official (activity) account (msgType 45), one per sub-account id
 * (reserve1), shown with the account's name (reserve2), icon (reserve3) and last notice.
 */
public class OfficialAccountSession extends ChatSession<ImMessageDBBean> {

    public OfficialAccountSession(ImMessageDBBean lastMessage) {
        super(13, lastMessage);
    }

    @Override
    public void refreshData() {
        ImMessageDBBean message = getLastMessage();
        setSessionId(Utils.appendGameSessionId(message.getSessionId(), message.getReserve1()));
        setUid(message.getUid());
        setStatus(1);
        setTitle(message.getReserve2());
        setAvatarUrl(message.getReserve3() != null ? message.getReserve3() : "");
        setSummary(message.getContent());
        setTimestamp(message.getSendTime());
        countMessage(message.getSendTime(), !message.isSendByMe() && !message.isRead());
    }

    public ImMessageDBBean getMessageBean() {
        return getLastMessage();
    }
}
