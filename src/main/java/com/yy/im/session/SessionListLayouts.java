package com.yy.im.session;

import com.yy.im.R;

/**
 * The row layouts of the session lists: a conversation's row (view type 0) and an entrance row,
 * which shows the avatars of the rows behind it (view type 1).
 */
class SessionListLayouts extends SessionLayoutMapper {

    SessionListLayouts(int type) {
        super(type);
    }

    @Override
    void initLayouts() {
        // The keys are view types: 0 for a conversation row, 1 for an entrance row.
        putLayoutId(0, R.layout.im_chat_session_item);
        putLayoutId(1, R.layout.im_session_item);
    }
}
