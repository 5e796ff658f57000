package com.yy.im.chatim;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.im.ImTestBase;
import com.yy.im.cim.CIMServer;
import com.yy.im.controller.ImServiceImpl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Coming to the foreground pulls what the backend holds. Its own class: every receive
 * service of the JVM hears the foreground notification.
 */
public class MsgReceiveServiceForegroundTest extends ImTestBase {
    @Test
    public void comingToTheForegroundPullsTheHeldMessage() {
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        // Creates the receive service now, so it is listening when the foreground notification
        // comes.
        service(ImService.class).getReceiveMsg();
        // Held while the user was away: no pull notify reaches a user who is not connected.
        backend.messaging.inbox(me).add(new ikxd.msg.MsgItem.Builder().from_uid(PEER).seq("77")
                .msg_type(MsgType.kMsgTypeUser.getValue()).msg_innertype(MsgInnerType.kMsgInnerTxt.getValue())
                .session_id(Utils.getSessionId(PEER, me)).msg("{\"txt\":{\"txt\":\"hi\"}}")
                .send_time(System.currentTimeMillis()).pushid(0L).build());

        // Coming to the foreground (true) is the only thing that starts this pull.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_FOREGROUND_CHANGE, true));
        // The pull is handled on a worker thread (the first one loads every parser): waits for its ack.
        for (int i = 0; i < 100 && !backend.messaging.inbox(me).isEmpty(); i++) {
            settle();
        }
        settle();

        List<ImMessageDBBean> rows = new ArrayList<>();
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).getAll(rows::addAll);
        settle();
        assertEquals(1, rows.size());
        // The stored row's message id is the item's seq, "77" parsed.
        assertEquals(77, rows.get(0).getMsgId());
        // An empty inbox means the pull was acked.
        assertTrue(backend.messaging.inbox(me).isEmpty());
    }
}
