package com.yy.im.model;

import com.yy.base.utils.ResourceUtils;
import com.yy.im.R;

/**
 * Session type 8, id "-6": the entrance row of the game official accounts' list, shown from its
 * newest session.
 */
public class GamePublicEntranceSession extends ChatSession<GamePublicEntranceData> {

    public GamePublicEntranceSession(GamePublicEntranceData data) {
        super(8, data);
    }

    @Override
    public void refreshData() {
        setSessionId("-6");
        setTitle(ResourceUtils.getString(R.string.title_game_public_entrance));
        setDefaultAvatarRes(R.drawable.icon_game_public_session);
        getLastMessage().showOn(this);
    }

    @Override
    public int getListViewType() {
        return 1;
    }
}
