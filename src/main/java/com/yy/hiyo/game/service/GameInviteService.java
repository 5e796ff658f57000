package com.yy.hiyo.game.service;

import com.yy.appbase.im.GameMessageModel;
import com.yy.base.logger.MLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game module's invites, plainly: the latest state of each invite by pk id (an invite, then its
 * cancel, reject or accept), the ones found invalid, and how many incompatible ones arrived.
 */
public class GameInviteService implements IGameInviteService {
    private static final String TAG = "GameInviteService";
    private final Map<String, GameMessageModel> mInvites = new LinkedHashMap<>();
    private final List<String> mInvalid = new ArrayList<>();
    private int mIncompatibleCount;

    @Override
    public void receiveGameInviteMsg(GameMessageModel model) {
        receiveGameInviteMsg(model, 0);
    }

    @Override
    public synchronized void receiveGameInviteMsg(GameMessageModel model, int from) {
        if (model == null) {
            return;
        }
        MLog.info(TAG, "receive %s from %d", model, from);
        mInvites.put(model.getPkId(), model);
    }

    @Override
    public synchronized void receiveIncompatibleMsg() {
        mIncompatibleCount++;
    }

    @Override
    public synchronized void receiveGameInvalidMsg(long fromUid, String gameId, String pkId) {
        MLog.info(TAG, "invalid game %s of %d, pk %s", gameId, fromUid, pkId);
        mInvites.remove(pkId);
        mInvalid.add(pkId);
    }

    /** The latest state of invite pkId (its type says which), or null. */
    public synchronized GameMessageModel getInvite(String pkId) {
        return mInvites.get(pkId);
    }

    /** The pk ids found invalid, in order. */
    public synchronized List<String> getInvalidInvites() {
        return new ArrayList<>(mInvalid);
    }

    public synchronized int getIncompatibleCount() {
        return mIncompatibleCount;
    }

    @Override
    public synchronized boolean isGameInviteExist(String pkId) {
        GameMessageModel invite = mInvites.get(pkId);
        return invite != null && invite.getType() == 0;
    }

    @Override
    public synchronized void removeGameInvite(String pkId) {
        mInvites.remove(pkId);
    }

    @Override
    public String getPushPkId() {
        return null;
    }

    /** No game server here: none of the server-side invite services. */
    @Override
    public IPkGameInviteService getPkGameInviteService() {
        return null;
    }

    @Override
    public ITeamGameInviteService getGameTeamInviteService() {
        return null;
    }

    @Override
    public IMsgGameInviteService getMsgInviteService() {
        return null;
    }
}
