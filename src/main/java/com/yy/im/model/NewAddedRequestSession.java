package com.yy.im.model;

import com.yy.base.utils.ResourceUtils;
import com.yy.im.R;

/**
 * Session type 2, id "-1": the follow-guide row, which leads to the friend list; opening the
 * friend list deletes it.
 */
public class NewAddedRequestSession extends ChatSession<NewAddedRequestMessage> {

    public NewAddedRequestSession(NewAddedRequestMessage message) {
        super(2, message);
    }

    @Override
    public void refreshData() {
        setSessionId("-1");
        setStatus(1);
        setTitle(ResourceUtils.getString(R.string.title_follow_guide));
        setSummary(ResourceUtils.getString(R.string.summary_follow_guide));
        setDefaultAvatarRes(R.drawable.icon_follow_guide);
        setTimestamp(System.currentTimeMillis());
    }
}
