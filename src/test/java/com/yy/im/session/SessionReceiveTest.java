package com.yy.im.session;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.im.GameMessageModel;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.im.ImNotifyConst.ChatNotificationDef;
import com.yy.im.cim.CIMServer;
import com.yy.im.controller.ImServiceImpl;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgType;

import static org.junit.Assert.assertEquals;

/** A new message updates or adds its row and the unread totals while the list shows. */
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
    public void aStrangersMessageCountsOnTheStrangerEntranceAndAGameInviteLeavesNoNullSummary() {
        follow(FRIEND);
        store(text(FRIEND, "hi", 1000, true));
        module();

        sends(STRANGER, "hey");
        sends(STRANGER, "you there?");
        assertEquals(List.of("-3", Utils.getSessionId(me, FRIEND)), ids(normal()));
        assertEquals(2, row("-3").getUnreadCount());
        assertEquals(2, data().mStrangerSessionUnread.getCount());
        assertEquals(2, data().mNormalSessionUnread.getCount());
        // A game invite (GameInviteHandler's row) has no text.
        ImMessageDBBean invite = text(STRANGER, null, System.currentTimeMillis(), false);
        invite.setContentType(6);
        GameMessageModel model = new GameMessageModel();
        model.setGameName("Ludo");
        invite.setExtObj(model);
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, invite));
        settle();
        assertEquals(String.valueOf(STRANGER), row("-3").getSummary().toString());
    }
}
