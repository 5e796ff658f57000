/*
 * Keeps an in-memory map of games by id, filled from the game server's game list. The constructor
 * registers for websocket-connect notifications and loads at once if already connected. Each later
 * connect reloads the list, and each game in a reply goes into the map through putGameInfo.
 */
package com.yy.hiyo.game.service;

import com.yy.framework.core.INotify;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.ihago.game.api.pk.GameItem;
import net.ihago.game.api.pk.GetGamesReq;
import net.ihago.game.api.pk.GetGamesRes;

/**
 * The games module's game list: the games the game server offers, asked for when the module is
 * built and again on each connection, by id.
 */
public class GameInfoService implements IGameInfoService, INotify {
    /**
     * ConcurrentHashMap throws on null keys or values, so the null checks in putGameInfo and
     * getGameInfoByGid keep those calls from throwing.
     */
    private final Map<String, GameInfo> mGames = new ConcurrentHashMap<>();

    public GameInfoService() {
        NotificationCenter.getGlobalInstance().register(NotificationDef.WSCLIENT_CONNECT_SUCCESS, this);
        // Registering before this check covers both a connection made before construction and
        // every reconnect after it.
        if (ProtoManager.getInstance().isWSConnected()) {
            load();
        }
    }

    @Override
    public void notify(Notification notification) {
        if (notification.id == NotificationDef.WSCLIENT_CONNECT_SUCCESS) {
            load();
        }
    }

    private void load() {
        ProtoManager.getInstance().send(new GetGamesReq.Builder().build(), new IProtoCallback<GetGamesRes>() {
            @Override
            public void onResponse(GetGamesRes res) {
                for (GameItem game : res.games) {
                    // The module version is set to an empty string; a game whose id is already in
                    // the map is replaced, so id "a" loaded twice keeps the second entry.
                    putGameInfo(new GameInfo(game.id, game.name, ""));
                }
            }
        });
    }

    /** Adds (or replaces) a game the app offers. */
    public void putGameInfo(GameInfo info) {
        if (info != null && info.getGid() != null) {
            mGames.put(info.getGid(), info);
        }
    }

    @Override
    public GameInfo getGameInfoByGid(String gid) {
        // A null gid returns null without touching the map, and an unknown id also gives null.
        return gid == null ? null : mGames.get(gid);
    }
}
