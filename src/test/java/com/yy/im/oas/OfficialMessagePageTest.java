/*
 * Tests the official account's message page through a real window opened by
 * GOTO_OFFICIAL_MESSAGE_PAGE. Setup registers the CIM server, the IM service and the page's
 * controller. open() then sends the page message with the account's uid and settles. The tests
 * store messages in the database or deliver them through the test backend, and settle in bounded
 * loops until the backend inbox shows the message has moved. They then read the window's texts,
 * the latest popup menu or the stored rows with their read flags.
 */
package com.yy.im.oas;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.im.R;
import com.yy.im.cim.CIMServer;
import com.yy.im.controller.ImServiceImpl;
import com.yy.im.module.room.OfficialMessageController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The official account's message page: its messages, receiving and sending there. */
public class OfficialMessagePageTest extends OfficialTestBase {
    /**
     * The official account's uid, passed to the page as "target_uid" and used as the delivering
     * sender.
     */
    private static final long OFFICIAL = 10;

    @Before
    public void registerAsTheLoaderDoes() {
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        // The service is asked for its receiver once, before any delivery in a test.
        service(ImService.class).getReceiveMsg();
        service(IControllerRegistryService.class).registerController(
                new int[]{AppbaseMsgDef.GOTO_OFFICIAL_MESSAGE_PAGE}, null,
                OfficialMessageController.class, OfficialMessageController::new);
    }

    private void waitForInbox(long uid) {
        // Settles up to 50 times while the backend inbox for uid still holds messages, that is,
        // until the app has taken them. The cap keeps a stuck inbox from hanging the test; the
        // later assertion then fails instead.
        for (int i = 0; i < 50 && !backend.messaging.inbox(uid).isEmpty(); i++) {
            settle();
        }
        settle();
        // After the final settle the views are laid out, so texts() sees the new rows.
        layout();
    }

    private void open() {
        Message msg = Message.obtain();
        msg.what = AppbaseMsgDef.GOTO_OFFICIAL_MESSAGE_PAGE;
        Bundle data = new Bundle();
        // The controller is told which account to show through the "target_uid" key in the
        // message's data Bundle.
        data.putLong("target_uid", OFFICIAL);
        msg.setData(data);
        MsgDispatcher.getInstance().sendMessage(msg);
        settle();
        layout();
    }

    @Test
    public void thePageShowsTheOfficialMessagesTakesNewOnesAndSendsTheUsersText() {
        // This message was stored a minute ago and unread, so it should be on the page when it
        // opens.
        store(OFFICIAL, "Welcome to the app", System.currentTimeMillis() - 60_000, false);
        open();
        assertEquals("OfficialMessage", currentWindow().getName());
        assertTrue(texts(currentWindow()).contains("Welcome to the app"));

        // The message arrives in the session built from the official uid and the user, with a JSON
        // text body; the last four fields are left empty.
        backend.messaging.deliver(OFFICIAL, me, MsgType.kMsgTypeUser.getValue(), MsgInnerType.kMsgInnerTxt.getValue(),
                Utils.getSessionId(OFFICIAL, me), "{\"txt\":{\"txt\":\"Your daily bonus is ready\"}}", "", "", "");
        waitForInbox(me);
        assertTrue(texts(currentWindow()).contains("Your daily bonus is ready"));

        EditText input = currentWindow().findViewById(R.id.et_im_input);
        input.setText("Thanks!");
        currentWindow().findViewById(R.id.tv_im_send).performClick();
        // Here the loop runs the other way: it settles until the official account's inbox receives
        // the sent text, at most 50 times.
        for (int i = 0; i < 50 && backend.messaging.inbox(OFFICIAL).isEmpty(); i++) {
            settle();
        }
        settle();
        layout();
        // Exactly one message reached the account, so the click did not send twice.
        assertEquals(1, backend.messaging.inbox(OFFICIAL).size());
        List<String> shown = texts(currentWindow());
        assertTrue(shown.toString(), shown.contains("Thanks!"));
        // Sending is expected to clear the input box.
        assertEquals("", input.getText().toString());
    }

    /** Deleting a message leaves another chat's message sent at the same moment. */
    @Test
    public void deletingAMessageKeepsOtherChatsMessagesOfTheSameTime() {
        // Both chats get the same send time, so the test tells whether deleting picks a row by
        // more than its time.
        long at = System.currentTimeMillis() - 60_000;
        store(OFFICIAL, "Welcome to the app", at, false);
        store(PEER, "See you there", at, false);
        open();
        View row = find(currentWindow(), "Welcome to the app");
        // Climbs from the text view to the first ancestor that handles the long click, which is
        // where the row's menu is attached.
        while (!row.performLongClick()) {
            row = (View) row.getParent();
        }
        // The delete menu is a PopupWindow, taken from Robolectric's shadow of the application as
        // the latest one shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(menu.getContentView(), activity.getString(R.string.im_delete_message)).performClick();
        settle();

        List<String> left = new ArrayList<>();
        // getAll answers through a callback, so settle() runs before the rows collected in left
        // are checked.
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).getAll(rows -> {
            for (ImMessageDBBean kept : rows) {
                left.add(kept.getContent());
            }
        });
        settle();
        assertEquals(List.of("See you there"), left);
    }

    @Test
    public void openingThePageLeavesOtherChatsUnread() {
        store(OFFICIAL, "Welcome to the app", System.currentTimeMillis() - 60_000, false);
        store(PEER, "See you there", System.currentTimeMillis() - 60_000, false);
        open();

        // Opening the page marks only the official chat's message read; the peer's message stays
        // false.
        assertEquals(List.of("Welcome to the app true", "See you there false"), storedReadFlags());
    }
}
