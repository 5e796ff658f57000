package com.yy.im.oas;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.utils.StringUtils;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.IGameInfoService;

/**
 * What an official account's window shows: the account (said), its name and icon.
 */
public class AosConfig {
    public final String said;
    public final String name;
    public final String iconUrl;

    public AosConfig(String said, String name, String iconUrl) {
        this.said = said;
        this.name = name;
        this.iconUrl = iconUrl;
    }

    /**
     * The window of the account an official-account row's message is from: the sub-account id in
     * reserve1, its name and icon in reserve2 and reserve3; null when it names no account.
     */
    public static AosConfig fromMessage(ImMessageDBBean message) {
        // Callers must handle null; an empty reserve1 counts the same as no message.
        if (message == null || StringUtils.isEmpty(message.getReserve1())) {
            return null;
        }
        // The name is taken as is and may be null; the icon is never null.
        return new AosConfig(message.getReserve1(), message.getReserve2(),
                message.getReserve3() != null ? message.getReserve3() : "");
    }

    /**
     * The window of the game's account a game official row's message is from: the official id in
     * reserve2, named after the game (reserve1); null when it names no account.
     */
    public static AosConfig fromGameMessage(ImMessageDBBean message) {
        if (message == null || StringUtils.isEmpty(message.getReserve2())) {
            return null;
        }
        IGameInfoService gameInfoService = ServiceManagerProxy.getService(IGameInfoService.class);
        // reserve1 is the game's id; without the game service or a known game, the name falls back
        // to that id.
        GameInfo game = gameInfoService != null ? gameInfoService.getGameInfoByGid(message.getReserve1()) : null;
        // A game account's window never has an icon here.
        return new AosConfig(message.getReserve2(), game != null ? game.getGname() : message.getReserve1(), "");
    }
}
