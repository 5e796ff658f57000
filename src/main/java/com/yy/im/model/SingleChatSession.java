package com.yy.im.model;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.base.utils.ResourceUtils;
import com.yy.im.R;

/**
 * Session type 3: the chat with the official account (uid 10), shown as the system notices: its
 * last message as the summary, one more unread for each new notice.
 */
public class SingleChatSession extends ChatSession<ImMessageDBBean> {

    /**
     * Session type 3 is passed up on every build; this class fixes it.
     */
    public SingleChatSession(ImMessageDBBean lastMessage) {
        super(3, lastMessage);
    }

    @Override
    public void refreshData() {
        ImMessageDBBean message = getLastMessage();
        setSessionId(message.getSessionId());
        // The peer is the other side of the message: its receiver when this user sent it, else its
        // sender.
        setUid(message.isSendByMe() ? message.getToUserId() : message.getUid());
        setStatus(1);
        setTitle(ResourceUtils.getString(R.string.title_system_notice));
        setSummary(message.getContentType() == 2 ? ResourceUtils.getString(R.string.img_tag) : message.getContent());
        setTimestamp(message.getSendTime());
        setDefaultAvatarRes(R.drawable.icon_system_notice);
        // Only a received message not yet read counts as unread.
        countMessage(message.getSendTime(), !message.isSendByMe() && !message.isRead());
    }
}
