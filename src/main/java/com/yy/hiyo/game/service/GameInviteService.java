package com.yy.hiyo.game.service;

import com.yy.appbase.im.GameMessageModel;
import com.yy.base.logger.MLog;
import com.yy.hiyo.game.service.callback.IIMGameInviteListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game module's invites, plainly: the latest state of each invite by pk id (an invite, then its
 * cancel, reject or accept), the ones found invalid, and how many incompatible ones arrived; each
 * invite and answer received is told to the registered listeners.
 */
public class GameInviteService implements IGameInviteService {
    private static final String TAG = "GameInviteService";
    /**
     * Guarded by this object's lock. Each pk id keeps only its latest message, so an answer
     * replaces its invite.
     */
    private final Map<String, GameMessageModel> mInvites = new LinkedHashMap<>();
    private final List<String> mInvalid = new ArrayList<>();
    private int mIncompatibleCount;
    /**
     * Copy-on-write, so listeners can be told outside the lock while others register.
     */
    private final List<IIMGameInviteListener> mListeners = new CopyOnWriteArrayList<>();

    @Override
    public void receiveGameInviteMsg(GameMessageModel model) {
        receiveGameInviteMsg(model, 0);
    }

    @Override
    public void receiveGameInviteMsg(GameMessageModel model, int from) {
        if (model == null) {
            return;
        }
        MLog.info(TAG, "receive %s from %d", model, from);
        // Only the map update holds the lock. Listeners are told outside it, so one can call back
        // into this service.
        synchronized (this) {
            mInvites.put(model.getPkId(), model);
        }
        for (IIMGameInviteListener listener : mListeners) {
            listener.onGameInviteArrived(model);
        }
    }

    @Override
    public void receiveIncompatibleMsg() {
        synchronized (this) {
            // Counted under the lock because arrivals may come from more than one thread.
            mIncompatibleCount++;
        }
        for (IIMGameInviteListener listener : mListeners) {
            listener.onGameInviteIncompatibled();
        }
    }

    @Override
    public void registerGameInviteListener(IIMGameInviteListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterGameInviteListener(IIMGameInviteListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public synchronized void receiveGameInvalidMsg(long fromUid, String gameId, String pkId) {
        MLog.info(TAG, "invalid game %s of %d, pk %s", gameId, fromUid, pkId);
        // Dropped from both received and made invites, so isGameInviteExist is false for it
        // afterwards. The pk id is listed as invalid even when it was never known.
        mInvites.remove(pkId);
        mMade.remove(pkId);
        mInvalid.add(pkId);
    }

    /** The latest state of invite pkId (its type says which), or null. */
    public synchronized GameMessageModel getInvite(String pkId) {
        return mInvites.get(pkId);
    }

    /** The pk ids found invalid, in order. */
    public synchronized List<String> getInvalidInvites() {
        // A copy, so a caller can read it while new invalid ids keep arriving.
        return new ArrayList<>(mInvalid);
    }

    public synchronized int getIncompatibleCount() {
        return mIncompatibleCount;
    }

    /**
     * Invites the user made, by pk id. Another one with the same pk id replaces the first.
     */
    private final Map<String, GameMessageModel> mMade = new LinkedHashMap<>();
    private final PkGameInviteService mPk = new PkGameInviteService();

    @Override
    public synchronized void addGameInvite(com.yy.hiyo.game.base.bean.GameInfo game, long uid, long targetUid,
                                           String pkId, int type, long time, int source, boolean goldGame) {
        GameMessageModel invite = new GameMessageModel();
        // A null game leaves the game id null.
        invite.setGameId(game == null ? null : game.getGid());
        invite.setPkId(pkId);
        invite.setFromUserId(uid);
        invite.setToUserId(targetUid);
        invite.setServerTime(time);
        invite.setSource(source);
        invite.setGoldGame(goldGame);
        mMade.put(pkId, invite);
    }

    @Override
    public synchronized boolean isGameInviteExist(String pkId) {
        // A null pkId answers false, whatever the maps hold.
        GameMessageModel received = mInvites.get(pkId);
        // An invite made by the user, or one received that is still an invite (not yet answered).
        return pkId != null && (mMade.containsKey(pkId) || (received != null && received.getType() == 0));
    }

    @Override
    public synchronized void removeGameInvite(String pkId) {
        // Removed from both maps, so isGameInviteExist is false for it whichever side it came
        // from.
        mMade.remove(pkId);
        mInvites.remove(pkId);
    }

    @Override
    public String getPushPkId() {
        // No game window pushes an invite here, so the answer is always null.
        return null;
    }

    @Override
    public PkGameInviteService getPkGameInviteService() {
        // The same PK service is returned for the life of this one.
        return mPk;
    }

    /** No team game server here. */
    @Override
    public ITeamGameInviteService getGameTeamInviteService() {
        return null;
    }

    @Override
    public IMsgGameInviteService getMsgInviteService() {
        // No independent-game invites here, so callers always get null.
        return null;
    }
}
