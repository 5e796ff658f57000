package com.yy.im.session;

import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.im.cim.CIMServer;
import com.yy.im.controller.ImServiceImpl;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgType;

import static org.junit.Assert.assertEquals;

/** A new message updates or adds its row and the unread totals while the list shows (job 4). */
public class SessionReceiveTest extends SessionTestBase {

    @Before
    public void registerTheServicesAsTheLoaderDoes() {
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        service(ImService.class).getReceiveMsg();
    }

    private void sends(long peer, String text) {
        backend.messaging.deliver(peer, me, MsgType.kMsgTypeUser.getValue(), MsgInnerType.kMsgInnerTxt.getValue(),
                Utils.getSessionId(peer, me), "{\"txt\":{\"txt\":\"" + text + "\"}}", "", "", "");
        for (int i = 0; i < 100 && !backend.messaging.inbox(me).isEmpty(); i++) {
            settle();
        }
        settle();
    }

    @Test
    public void aNewMessageAddsOrUpdatesItsRowAndTheUnreadTotals() {
        follow(FRIEND);
        follow(OTHER_FRIEND);
        nick(FRIEND, "Ann");
        nick(OTHER_FRIEND, "Bob");
        store(text(FRIEND, "hi", 1000, true));
        module();
        assertEquals(List.of("Ann"), titles(normal()));

        sends(OTHER_FRIEND, "hello");
        assertEquals(List.of("Bob", "Ann"), titles(normal()));
        assertEquals(1, data().mNormalSessionUnread.getCount());

        sends(FRIEND, "are you there?");
        sends(FRIEND, "hello?");
        assertEquals(List.of("Ann", "Bob"), titles(normal()));
        assertEquals("hello?", normal().get(0).getSummary().toString());
        assertEquals(2, normal().get(0).getUnreadCount());
        assertEquals(3, data().mNormalSessionUnread.getCount());
    }

    @Test
    public void aStrangersMessageCountsOnTheStrangerEntrance() {
        follow(FRIEND);
        store(text(FRIEND, "hi", 1000, true));
        module();

        sends(STRANGER, "hey");
        sends(STRANGER, "you there?");
        assertEquals(List.of("-3", Utils.getSessionId(me, FRIEND)), ids(normal()));
        assertEquals(2, row("-3").getUnreadCount());
        assertEquals(2, data().mStrangerSessionUnread.getCount());
        assertEquals(2, data().mNormalSessionUnread.getCount());
    }
}
