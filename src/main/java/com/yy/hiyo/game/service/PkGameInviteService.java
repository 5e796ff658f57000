package com.yy.hiyo.game.service;

import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.game.base.IMGamePkAcceptNotifyBean;
import com.yy.hiyo.game.base.IMGameResBean;
import com.yy.hiyo.game.base.IMPKAcceptResBean;
import com.yy.hiyo.game.service.callback.IIMPKGameListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game module's PK invites, plainly: the listeners of the game server's answers and notices,
 * each told on the main thread.
 */
public class PkGameInviteService implements IPkGameInviteService {
    private final List<IIMPKGameListener> mListeners = new CopyOnWriteArrayList<>();

    @Override
    public void registerPKGameNotify(IIMPKGameListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterPKGameNotify(IIMPKGameListener listener) {
        mListeners.remove(listener);
    }

    /** The server answered the user's PK invite. */
    public void onInviteRes(IMGameResBean res) {
        YYTaskExecutor.postToMainThread(() -> {
            for (IIMPKGameListener listener : mListeners) {
                listener.onPkGameImPkRes(res);
            }
        });
    }

    /** The server answered the user's accept (or refusal) of an invite. */
    public void onAcceptRes(IMPKAcceptResBean res) {
        YYTaskExecutor.postToMainThread(() -> {
            for (IIMPKGameListener listener : mListeners) {
                listener.onPkAcceptRes(res);
            }
        });
    }

    /** The server tells the inviter how the peer answered. */
    public void onAcceptNotify(IMGamePkAcceptNotifyBean notify) {
        YYTaskExecutor.postToMainThread(() -> {
            for (IIMPKGameListener listener : mListeners) {
                listener.onPKGameAccptNotify(notify);
            }
        });
    }
}
