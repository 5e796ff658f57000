package com.yy.im.model;

import com.yy.base.utils.ResourceUtils;
import com.yy.im.R;

/**
 * Session type 14, id "-8": the entrance row of the activity accounts' list, shown from its
 * newest session.
 */
public class OfficialAccountSession2 extends ChatSession<SessionListHolder> {

    public OfficialAccountSession2(SessionListHolder holder) {
        super(14, holder);
    }

    @Override
    public void refreshData() {
        setSessionId("-8");
        setTitle(ResourceUtils.getString(R.string.title_official_account_entrance));
        setDefaultAvatarRes(R.drawable.icon_official_account_session);
        getLastMessage().showOn(this);
    }

    @Override
    public int getListViewType() {
        return 1;
    }
}
