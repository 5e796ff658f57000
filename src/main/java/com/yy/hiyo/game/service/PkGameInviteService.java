/*
 * Talks to the game server's pk service through ProtoManager. Invites and accept or reject answers
 * are sent with send, and each response is built into a bean and handed to every registered
 * listener. Accept notices pushed by the server come through one IProtoNotify, registered when
 * registerPKGameNotify is first called for a ProtoManager instance. The result code of every
 * response is read from its header by code(), which gives 0 when the header or its code is
 * missing.
 */
package com.yy.hiyo.game.service;

import com.yy.hiyo.game.base.IMGamePkAcceptNotifyBean;
import com.yy.hiyo.game.base.IMGameResBean;
import com.yy.hiyo.game.base.IMPKAcceptResBean;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.callback.IIMPKGameListener;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;
import com.yy.hiyo.proto.callback.IProtoNotify;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ihago.game.api.pk.PkAcceptNotify;
import net.ihago.game.api.pk.PkAcceptReq;
import net.ihago.game.api.pk.PkAcceptRes;
import net.ihago.game.api.pk.PkInviteReq;
import net.ihago.game.api.pk.PkInviteRes;

/**
 * The game module's PK invites with the game server ("net.ihago.game.api.pk"): the user's invites
 * and answers go to it, and its answers and notices go to the registered listeners (on the main
 * thread).
 */
public class PkGameInviteService implements IPkGameInviteService {
    private static final String SERVICE = "net.ihago.game.api.pk";
    private final List<IIMPKGameListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * The ProtoManager instance mNotify is registered with; null until the first
     * registerPKGameNotify.
     */
    private ProtoManager mNotifiedBy;

    /**
     * A single handler, built once with the service, so registering it again with the same manager
     * is never needed.
     */
    private final IProtoNotify<PkAcceptNotify> mNotify = new IProtoNotify<PkAcceptNotify>() {
        @Override
        public String serviceName() {
            return SERVICE;
        }

        @Override
        public void onNotify(PkAcceptNotify notify) {
            // Boolean.TRUE.equals makes a missing accept count as false. The resource takes the
            // notice's url and room id, with an empty third field.
            IMGamePkAcceptNotifyBean bean = new IMGamePkAcceptNotifyBean(notify.game_id, notify.pk_id,
                    Boolean.TRUE.equals(notify.accept), false, 0, new IMPKAcceptResBean.Resource(notify.url, notify.room_id, ""));
            for (IIMPKGameListener listener : mListeners) {
                listener.onPKGameAccptNotify(bean);
            }
        }
    };

    @Override
    public synchronized void registerPKGameNotify(IIMPKGameListener listener) {
        // Registers mNotify once per ProtoManager instance: the first call finds null and
        // registers, later calls with the same instance skip, and a new instance gets it
        // registered again. The method is synchronized so two first calls cannot both register.
        if (mNotifiedBy != ProtoManager.getInstance()) {
            mNotifiedBy = ProtoManager.getInstance();
            mNotifiedBy.registerNotify(mNotify);
        }
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterPKGameNotify(IIMPKGameListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void pkGameImPkReq(GameInfo game, long targetUid) {
        // Read before sending and captured, because the bean needs the game id while the response
        // only supplies the pk id.
        String gameId = game.getGid();
        ProtoManager.getInstance().send(new PkInviteReq.Builder().target_uid(targetUid).game_id(gameId).build(),
                new IProtoCallback<PkInviteRes>() {
                    @Override
                    public void onResponse(PkInviteRes res) {
                        // The pk id comes from the server's response, while the game id and target
                        // come from the request.
                        IMGameResBean bean = new IMGameResBean(code(res.header), gameId, res.pk_id, targetUid, false);
                        for (IIMPKGameListener listener : mListeners) {
                            listener.onPkGameImPkRes(bean);
                        }
                    }
                });
    }

    @Override
    public void pkGameImPkAcceptReq(String pkId, String gameId, boolean accept) {
        ProtoManager.getInstance().send(new PkAcceptReq.Builder().pk_id(pkId).accept(accept).build(),
                new IProtoCallback<PkAcceptRes>() {
                    @Override
                    public void onResponse(PkAcceptRes res) {
                        // The game id is the caller's, not the response's, unlike the bean
                        // overload, which takes res.game_id.
                        IMPKAcceptResBean bean = new IMPKAcceptResBean(code(res.header), gameId, pkId, accept, false,
                                new IMPKAcceptResBean.Resource(res.url, res.room_id, ""));
                        for (IIMPKGameListener listener : mListeners) {
                            listener.onPkAcceptRes(bean);
                        }
                    }
                });
    }

    /**
     * A null header or null code yields 0. Otherwise the value is narrowed with intValue, so a
     * value outside the int range wraps.
     */
    private static int code(common.Header header) {
        return header == null || header.code == null ? 0 : header.code.intValue();
    }

    @Override
    public void pkGameImPkAcceptReq(com.yy.hiyo.game.base.IMPKAcceptReqBean req, IIMPKGameListener listener) {
        ProtoManager.getInstance().send(new PkAcceptReq.Builder().pk_id(req.pk_id).accept(req.accept).build(),
                new IProtoCallback<PkAcceptRes>() {
                    @Override
                    public void onResponse(PkAcceptRes res) {
                        IMPKAcceptResBean bean = new IMPKAcceptResBean(code(res.header), res.game_id, req.pk_id,
                                req.accept, req.isGoldGame, new IMPKAcceptResBean.Resource(res.url, res.room_id, ""));
                        // The given listener is called directly only when it is not registered. A
                        // registered one is reached by the loop below, so it hears the answer
                        // once, not twice.
                        if (listener != null && !mListeners.contains(listener)) {
                            listener.onPkAcceptRes(bean);
                        }
                        for (IIMPKGameListener registered : mListeners) {
                            registered.onPkAcceptRes(bean);
                        }
                    }
                });
    }
}
