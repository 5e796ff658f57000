package com.yy.im.model;

import com.yy.base.utils.ResourceUtils;
import com.yy.im.R;

import net.ihago.act.api.lowactive.VoiceRoom;

/**
 * Session type 16, id "-9": who liked the user, shown with how many likes there are new, each
 * one unread.
 */
public class LikeMeSession extends ChatSession<VoiceRoom> {

    public LikeMeSession(VoiceRoom voiceRoom) {
        super(16, voiceRoom);
    }

    @Override
    public void refreshData() {
        int likes = getLastMessage().like_num != null ? getLastMessage().like_num.intValue() : 0;
        setSessionId("-9");
        setStatus(1);
        setTitle(ResourceUtils.getString(R.string.title_like_me));
        setSummary(ResourceUtils.getString(R.string.summary_like_me, likes));
        setDefaultAvatarRes(R.drawable.icon_like_me);
        setTimestamp(System.currentTimeMillis());
        setUnreadCount(likes);
        setExpiredTime(0);
    }

    public VoiceRoom getVoiceRoom() {
        return getLastMessage();
    }
}
