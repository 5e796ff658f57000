package com.yy.im.controller;

import android.os.Bundle;
import android.os.Message;

import com.yy.appbase.data.OutOfLineBean;
import com.yy.appbase.im.ImPageSourceData;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.Environment;
import com.yy.framework.core.INotify;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.im.IMsgReceiveService;
import com.yy.hiyo.im.IMsgSendService;
import com.yy.hiyo.im.ImService;
import com.yy.im.chatim.MsgReceiveService;
import com.yy.im.chatim.MsgSendService;

/**
 * The IM module's service: receives (MsgReceiveService) and sends (MsgSendService) the signed-in
 * user's one-to-one messages, keeps which chat page is open and opens it. The out-of-line notices
 * are kept in the signed-in user's box; on an account change the received seqs are forgotten and
 * the new user's notices loaded.
 */
public class ImServiceImpl implements ImService, INotify {
    private static final String TAG = "ImServiceImpl";

    private final IMsgReceiveService mReceiveService;
    private final IMsgSendService mSendService;
    /**
     * Volatile because it is set and read from different threads. It is 0 after an account change.
     */
    private volatile long mCurrChatUid;

    public ImServiceImpl(Environment env) {
        mReceiveService = new MsgReceiveService(env.getContext());
        mSendService = new MsgSendService();
        // The box is loaded before registering, so it belongs to the user signed in at
        // construction.
        loadOutOfLineBox();
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_LOGIN_ACCOUNT_CHANGED, this);
    }

    @Override
    public IMsgReceiveService getReceiveMsg() {
        return mReceiveService;
    }

    @Override
    public IMsgSendService getSendService() {
        return mSendService;
    }

    @Override
    public long getCurrChatUid() {
        return mCurrChatUid;
    }

    @Override
    public void setCurrChatUid(long uid) {
        mCurrChatUid = uid;
    }

    /**
     * Nothing in the IM module defines a JS event or a bridge to register one with, so there is
     * nothing to add: the call is only logged.
     */
    @Override
    public void addImJsEvent() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "addImJsEvent: the IM module has no JS events");
        }
    }

    /**
     * Sends IM_ROOM_SHOW (handled synchronously by the chat page controller) on the main thread,
     * with the peer as "target_uid" and the source as "im_page_source".
     */
    @Override
    public void openImPage(ImPageSourceData data) {
        // A null source or a uid of 0 or less opens nothing.
        if (data == null || data.getUid() <= 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("target_uid", data.getUid());
        bundle.putInt("im_page_source", data.getSource());
        Message message = Message.obtain();
        message.what = BaseMsgDef.IM_ROOM_SHOW;
        message.setData(bundle);
        // sendMessageSync is only called on the main thread. From any other thread it is posted,
        // so this returns before the page opens.
        if (YYTaskExecutor.isMainThread()) {
            MsgDispatcher.getInstance().sendMessageSync(message);
        } else {
            YYTaskExecutor.postToMainThread(() -> MsgDispatcher.getInstance().sendMessageSync(message));
        }
    }

    @Override
    public void notify(Notification notification) {
        if (notification != null && notification.id == NotificationDef.N_LOGIN_ACCOUNT_CHANGED) {
            // The open chat is cleared first, then the received seqs are forgotten, then the new
            // user's box is loaded.
            mCurrChatUid = 0;
            mReceiveService.onAccountChange();
            loadOutOfLineBox();
        }
    }

    private void loadOutOfLineBox() {
        IDBService db = ServiceManagerProxy.getService(IDBService.class);
        // Without a DB service the box is left as it was.
        if (db != null) {
            ImOufOfLineManager.INSTANCE.setDbBox(db.boxForCurUser(OutOfLineBean.class));
        }
    }
}
