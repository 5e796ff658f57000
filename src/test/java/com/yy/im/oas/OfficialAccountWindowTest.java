/*
 * Tests the official-account controller end to end. Each test registers it, pushes account notices
 * through the global NotificationCenter, opens a window through MsgDispatcher, and reads the texts
 * of the window on top. notice() and open() both call settle() after sending, and open() also
 * calls layout(), so assertions read the window only after queued work has run. The links list
 * from the base class records which button links a tap followed.
 */
package com.yy.im.oas;

import com.yy.appbase.data.oas.OfficialAccountsDb;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.Utils;
import com.yy.im.ImNotifyConst;
import com.yy.im.messagedefs.ChatNotificationDef;
import com.yy.im.session.bean.OfficialAccountBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An official account's window: its cards from the notices held, their links, forgetting them. */
public class OfficialAccountWindowTest extends OfficialTestBase {

    /**
     * Registers OfficialAccountController, through its constructor reference, for the three window
     * messages and the account notification. Every test reaches the controller only through these
     * ids, so this runs before each one.
     */
    @Before
    public void registerAsTheLoaderDoes() {
        service(IControllerRegistryService.class).registerController(
                new int[]{ImBaseMsgDef.MSG_REMOVE_OFFICIAL_ACCOUNT_MSG, ImBaseMsgDef.MSG_OPEN_OFFICIAL_ACCOUNT_WINDOW,
                        ImBaseMsgDef.MSG_OPEN_OFFICIAL_ACCOUNT_WINDOW_WITH_SAID},
                new int[]{ChatNotificationDef.OFFICIAL_ACCOUNT_NOTIFY},
                OfficialAccountController.class, OfficialAccountController::new);
    }

    /**
     * Turns the JSON into an account record and announces it as an OfficialAccountBean on the
     * session that Utils.getSessionId(me, 10) gives, stamped with the current time. settle() lets
     * the controller take it before the caller goes on.
     */
    private void notice(String json) throws Exception {
        OfficialAccountsDb account = OfficialAccountsDb.fromJson(new JSONObject(json));
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.notifIdOfficialAccountMsg,
                new OfficialAccountBean(Utils.getSessionId(me, 10), System.currentTimeMillis(), "1", 10, account)));
        settle();
    }

    /**
     * The title passed in AosConfig is always "Summer fest", whatever said is. layout() measures
     * the new window so texts() can read it.
     */
    private void open(String said) {
        MsgDispatcher.getInstance().sendMessage(ImBaseMsgDef.MSG_OPEN_OFFICIAL_ACCOUNT_WINDOW, new AosConfig(said, "Summer fest", ""));
        settle();
        layout();
    }

    @Test
    public void theWindowListsTheCardsHeldAndACardFollowsItsLinkUntilTheAccountIsRemoved() throws Exception {
        // Two cards of msgType 1 and 2, each with its own button and button_url; only the second
        // has an image.
        notice("{\"said\":\"act_1\",\"name\":\"Summer fest\",\"msgs\":["
                + "{\"msgId\":\"m1\",\"msgType\":1,\"title\":\"Win prizes\",\"content\":\"Play three games\",\"button\":\"Join\",\"button_url\":\"http://fest/join\"},"
                + "{\"msgId\":\"m2\",\"msgType\":2,\"title\":\"New stage\",\"img_url\":\"http://fest/stage.png\",\"button\":\"Look\",\"button_url\":\"http://fest/stage\"}]}");
        open("act_1");

        assertEquals("OfficialAccount", currentWindow().getName());
        List<String> shown = texts(currentWindow());
        assertTrue(shown.toString(), shown.containsAll(List.of("Summer fest", "Win prizes", "Play three games", "Join", "New stage", "Look")));

        // links must hold exactly one entry, so tapping the "Look" row follows only the second
        // card's link, not the first card's.
        tapRow(find(currentWindow(), "Look"));
        assertEquals(List.of("http://fest/stage"), links);

        // The card must be gone both from the open window and after an exit and reopen, so the
        // removal lasts beyond the window.
        MsgDispatcher.getInstance().sendMessage(ImBaseMsgDef.MSG_REMOVE_OFFICIAL_ACCOUNT_MSG, "act_1");
        settle();
        layout();
        assertFalse(texts(currentWindow()).contains("Win prizes"));
        currentWindow().getCallBacks().onWindowExitEvent(false);
        open("act_1");
        assertFalse(texts(currentWindow()).contains("Win prizes"));
    }

    @Test
    public void byItsIdAloneTheWindowIsNamedAfterTheAccountAndTakesNewNotices() throws Exception {
        // Opened by said alone before any notice for act_2 has arrived; the window on top is then
        // not the one named "OfficialAccount".
        MsgDispatcher.getInstance().sendMessage(ImBaseMsgDef.MSG_OPEN_OFFICIAL_ACCOUNT_WINDOW_WITH_SAID, "act_2");
        settle();
        assertFalse("OfficialAccount".equals(currentWindow().getName()));

        notice("{\"said\":\"act_2\",\"name\":\"Ludo club\",\"msgs\":[{\"msgId\":\"m1\",\"title\":\"Welcome\",\"button\":\"Play\"}]}");
        MsgDispatcher.getInstance().sendMessage(ImBaseMsgDef.MSG_OPEN_OFFICIAL_ACCOUNT_WINDOW_WITH_SAID, "act_2");
        settle();
        // A second notice with no name arrives after the window is open. The list must then hold
        // both cards and the earlier name "Ludo club".
        notice("{\"said\":\"act_2\",\"msgs\":[{\"msgId\":\"m2\",\"msgType\":1,\"title\":\"Season two\"}]}");
        layout();

        assertTrue(texts(currentWindow()).containsAll(List.of("Ludo club", "Welcome", "Play", "Season two")));
        // The "Play" card has no button_url, so the tap follows nothing and links stays empty.
        tapRow(find(currentWindow(), "Play"));
        assertEquals(List.of(), links);
    }
}
