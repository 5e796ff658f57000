package com.yy.im.model;

import com.yy.base.utils.ResourceUtils;
import com.yy.im.R;

/**
 * Session type 4, id "-3": the entrance row of the stranger list (the chats with users the user
 * does not follow), shown from its newest session.
 */
public class StrangerEntranceSession extends ChatSession<SessionListHolder> {

    public StrangerEntranceSession(SessionListHolder holder) {
        super(4, holder);
    }

    @Override
    public void refreshData() {
        // A fixed id, so there is one entrance row whatever session it shows.
        setSessionId("-3");
        setTitle(ResourceUtils.getString(R.string.title_stranger_session));
        setDefaultAvatarRes(R.drawable.icon_stranger_session);
        // The holder sets the rest of the row. It runs last, so whatever it sets wins over the
        // values above.
        getLastMessage().showOn(this);
    }

    @Override
    public int getListViewType() {
        return 1;
    }
}
