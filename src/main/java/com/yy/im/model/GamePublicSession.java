package com.yy.im.model;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.IGameInfoService;
import com.yy.hiyo.im.Utils;

/**
 * Session type 7: a game's official account (msgType 37, or 45 of a GAME sub-account), one per
 * official id (reserve2), shown with the game's name (reserve1 the game id) and the last notice.
 */
public class GamePublicSession extends ChatSession<ImMessageDBBean> {

    public GamePublicSession(ImMessageDBBean lastMessage) {
        super(7, lastMessage);
    }

    @Override
    public void refreshData() {
        ImMessageDBBean message = getLastMessage();
        setSessionId(Utils.appendGameSessionId(message.getSessionId(), message.getReserve2()));
        setUid(message.getUid());
        setStatus(1);
        IGameInfoService gameInfoService = ServiceManagerProxy.getService(IGameInfoService.class);
        GameInfo game = gameInfoService != null ? gameInfoService.getGameInfoByGid(message.getReserve1()) : null;
        setTitle(game != null ? game.getGname() : message.getReserve1());
        setSummary(message.getContent());
        setTimestamp(message.getSendTime());
        countMessage(message.getSendTime(), !message.isSendByMe() && !message.isRead());
    }

    public ImMessageDBBean getMessageBean() {
        return getLastMessage();
    }
}
