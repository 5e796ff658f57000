/*
 * Tests that a message the backend holds for the user is pulled, stored in the current user's
 * message box, acked and announced. A blacklisted sender's message is acked but dropped. A seq
 * seen before is dropped. Setup registers the CIM and IM services as the loader does and keeps the
 * receive service. It also hooks two chat notifications so that each appends its list size to
 * `events`. `peerSends` has the backend deliver a text to `me`, then settles until the inbox
 * empties, which is the ack. `stored` reads every row back through the asynchronous box.
 */
package com.yy.im.chatim;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.IMsgReceiveService;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.relation.base.blacklist.IBlacklistService;
import com.yy.im.ImNotifyConst.ChatNotificationDef;
import com.yy.im.ImTestBase;
import com.yy.im.cim.CIMServer;
import com.yy.im.controller.ImServiceImpl;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgItem;
import ikxd.msg.MsgType;
import ikxd.msg.PullType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Messages the backend holds for the user, pulled when it tells the user to. */
public class MsgReceiveServiceTest extends ImTestBase {
    /**
     * Order in which the two notifications fire; each entry carries the size of the list passed in
     * `extObj`, so "session 1" means one session touched.
     */
    final List<String> events = new ArrayList<>();
    IMsgReceiveService receive;

    @Before
    public void registerAsTheLoaderDoes() {
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        // Kept so the repeated-seq test can call `pullMsg` on it directly, without waiting for a
        // notify from the backend.
        receive = service(ImService.class).getReceiveMsg();
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE,
                n -> events.add("received " + ((List<?>) n.extObj).size()));
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.notifIdFifteenth,
                n -> events.add("session " + ((List<?>) n.extObj).size()));
    }

    private MsgItem peerSends(String text) {
        // The backend puts the item in `me`'s inbox and returns it, so a test can compare its seq
        // with the stored message id.
        MsgItem item = backend.messaging.deliver(PEER, me, MsgType.kMsgTypeUser.getValue(),
                MsgInnerType.kMsgInnerTxt.getValue(), Utils.getSessionId(PEER, me),
                "{\"txt\":{\"txt\":\"" + text + "\"}}", "", "", "");
        settleUntilAcked();
        return item;
    }

    /** The pull is handled on a worker thread (the first one loads every parser): waits for its ack. */
    private void settleUntilAcked() {
        // Settles at most 100 times, stopping as soon as the inbox is empty, which means the pull
        // was acked; if the ack never comes the loop gives up and the later asserts fail.
        for (int i = 0; i < 100 && !backend.messaging.inbox(me).isEmpty(); i++) {
            settle();
        }
        // One more settle, so that storing and announcing, which may trail the ack, have finished.
        settle();
    }

    private List<ImMessageDBBean> stored() {
        List<ImMessageDBBean> rows = new ArrayList<>();
        // `getAll` answers through a callback, so the settle below lets it fill `rows` before they
        // are returned.
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).getAll(rows::addAll);
        settle();
        return rows;
    }

    @Test
    public void aHeldMessageIsPulledOnTheNotifyStoredAckedAndAnnounced() {
        MsgItem item = peerSends("hello");
        List<ImMessageDBBean> rows = stored();
        assertEquals(1, rows.size());
        assertEquals(PEER, rows.get(0).getUid());
        assertEquals(Long.parseLong(item.seq), rows.get(0).getMsgId());
        assertEquals("hello", rows.get(0).getContent());
        assertTrue(backend.messaging.inbox(me).isEmpty());
        // The session notification comes before the receive notification.
        assertEquals(List.of("session 1", "received 1"), events);
    }

    @Test
    public void aBlacklistedSendersMessageIsAckedButDropped() {
        service(IBlacklistService.class).getBlacklist().add(PEER);
        peerSends("hello");
        assertTrue(stored().isEmpty());
        assertTrue(backend.messaging.inbox(me).isEmpty());
        // Neither notification fires for the dropped message.
        assertTrue(events.isEmpty());
    }

    @Test
    public void aRepeatedSeqIsDropped() {
        MsgItem item = peerSends("hello");
        // The server hands the same message out again, as when it lost the ack.
        backend.messaging.inbox(me).add(item);
        // Pulls by hand, because the re-added item was never delivered through a notify.
        receive.pullMsg(PullType.Default.getValue());
        settle();
        assertEquals(1, stored().size());
        // Still one row and still only the first pair of events, so the second copy with the same
        // seq was dropped.
        assertEquals(List.of("session 1", "received 1"), events);
    }
}
