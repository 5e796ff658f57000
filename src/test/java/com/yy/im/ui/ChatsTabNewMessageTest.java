package com.yy.im.ui;

import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.hiyo.im.Utils;
import com.yy.im.ImModuleData;
import com.yy.im.ui.window.ChatSessionPageWindow;

import org.junit.Test;

import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A message arriving while the chats tab shows. */
public class ChatsTabNewMessageTest extends ChatsTabTestBase {
    private static final long NEW_FRIEND = 20014;

    @Test
    public void aNewMessageUpdatesItsRowAndTheUnreadTotal() {
        storeChats();
        ChatSessionPageWindow page = showTab();
        assertEquals(3, unreadTotal());

        sends(OTHER_FRIEND, "three");

        layout();
        assertEquals(List.of("Strangers", "Bob", "Ann"), titles(rowsIn(page)));
        List<String> bob = texts(rowView(page, "Bob"));
        assertTrue(bob.toString(), bob.contains("three"));
        assertTrue(bob.toString(), bob.contains("3"));
        assertEquals(4, unreadTotal());
    }

    @Test
    public void aNewChatAddsItsRowOnTop() {
        storeChats();
        follow(NEW_FRIEND);
        nick(NEW_FRIEND, "Eve");
        ChatSessionPageWindow page = showTab();

        sends(NEW_FRIEND, "hi there");

        layout();
        assertEquals(List.of("Strangers", "Eve", "Bob", "Ann"), titles(rowsIn(page)));
        List<String> eve = texts(rowView(page, "Eve"));
        assertTrue(eve.toString(), eve.containsAll(List.of("hi there", "1")));
        assertEquals(4, unreadTotal());
    }

    /**
     * Seconds of real time pass while the device's clock stands still (a loaded machine): a message
     * arriving then still sorts above the rows made before it.
     */
    @Test
    public void aMessageArrivingSecondsLaterSortsAboveTheRowsMadeBeforeIt() throws Exception {
        follow(NEW_FRIEND);
        nick(NEW_FRIEND, "Eve");
        backend.posts.addPost("p2", me, "Mine", 1000);
        backend.posts.likes("p2").add(FRIEND);
        ChatSessionPageWindow page = showTab();
        Thread.sleep(4000);
        // Who liked me comes three seconds into the start.
        advance(1000);

        sends(NEW_FRIEND, "hi there");

        layout();
        List<String> titles = titles(rowsIn(page));
        assertTrue(titles.toString(), titles.contains("Who liked me"));
        assertTrue(titles.toString(), titles.indexOf("Eve") < titles.indexOf("Who liked me"));
    }

    /** The backend holds a text from peer for the user and tells the user, who pulls it. */
    private void sends(long peer, String text) {
        backend.messaging.deliver(peer, me, MsgType.kMsgTypeUser.getValue(), MsgInnerType.kMsgInnerTxt.getValue(),
                Utils.getSessionId(peer, me), "{\"txt\":{\"txt\":\"" + text + "\"}}", "", "", "");
        for (int i = 0; i < 100 && !backend.messaging.inbox(me).isEmpty(); i++) {
            settle();
        }
        settle();
    }

    private int unreadTotal() {
        return ((ImModuleData) KvoModuleManager.getModuleData(ImModule.class)).mNormalSessionUnread.getCount();
    }
}
