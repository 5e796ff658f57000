package com.yy.im.model;

import com.yy.base.utils.ResourceUtils;
import com.yy.im.R;

import net.ihago.bbs.srv.mgr.PostsNotice;

/**
 * Session type 9, id "-7": the notice of new posts in the square, shown with its text; opening it
 * reads them all.
 */
public class BbsNoticeSession extends ChatSession<PostsNotice> {

    public BbsNoticeSession(PostsNotice notice) {
        super(9, notice);
    }

    @Override
    public void refreshData() {
        // The fixed id "-7" gives one such session at most, however many notices come.
        setSessionId("-7");
        setStatus(1);
        setTitle(ResourceUtils.getString(R.string.title_bbs_notice));
        // Null content shows as an empty summary.
        setSummary(getLastMessage().content != null ? getLastMessage().content : "");
        setDefaultAvatarRes(R.drawable.icon_bbs_notice);
    }
}
