package com.yy.im.model;

import com.yy.base.utils.ResourceUtils;
import com.yy.hiyo.im.base.ChannelNoticeMessage;
import com.yy.im.R;

/**
 * Session type 6, id "-5": the channel notices, shown with the newest notice and as many unread
 * as there are new notices.
 */
public class SingleSession extends ChatSession<ChannelNoticeMessage> {

    public SingleSession(ChannelNoticeMessage message) {
        super(6, message);
    }

    @Override
    public void refreshData() {
        ChannelNoticeMessage message = getLastMessage();
        // A fixed id: every channel notice is shown in this one session.
        setSessionId("-5");
        setStatus(1);
        setTitle(ResourceUtils.getString(R.string.title_channel_notice));
        setDefaultAvatarRes(R.drawable.icon_channel_notice);
        // A null content shows as an empty summary.
        setSummary(message.getContent() != null ? message.getContent() : "");
        // A time of zero or less keeps the timestamp the session had before.
        if (message.getTime() > 0) {
            setTimestamp(message.getTime());
        }
        // The unread count is taken as the notice's count, not counted message by message.
        setUnreadCount(message.getExtCounts());
    }
}
