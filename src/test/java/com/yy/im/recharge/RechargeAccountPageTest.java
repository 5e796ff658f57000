/*
 * Tests the recharge account's page, opened through GOTO_RECHARGE_OFFICIAL_PAGE with the account's
 * uid. Setup registers the CIM server, the IM service and RechargeWindowController. The main test
 * seeds the backend with tabs and a banner and stores one message, then checks the texts shown. It
 * delivers a new message and waits for the inbox to drain, then taps a submenu item, a tab and the
 * banner, comparing the links recorded by OfficialTestBase in click order. A second test checks
 * that opening the page marks only this account's stored message read.
 */
package com.yy.im.recharge;

import android.os.Bundle;
import android.os.Message;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.im.cim.CIMServer;
import com.yy.im.controller.ImServiceImpl;
import com.yy.im.oas.OfficialTestBase;
import com.yy.appbase.service.ICIMService;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The recharge account's page: its messages, its banner and bottom tabs from the server, a menu's link. */
public class RechargeAccountPageTest extends OfficialTestBase {
    /**
     * The recharge account's uid, passed to the page as "target_uid" and used as the delivering
     * sender.
     */
    private static final long RECHARGE = 13;

    @Before
    public void registerAsTheLoaderDoes() {
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        service(ImService.class).getReceiveMsg();
        service(IControllerRegistryService.class).registerController(
                new int[]{AppbaseMsgDef.GOTO_RECHARGE_OFFICIAL_PAGE}, null,
                RechargeWindowController.class, RechargeWindowController::new);
    }

    private void open() {
        Message msg = Message.obtain();
        msg.what = AppbaseMsgDef.GOTO_RECHARGE_OFFICIAL_PAGE;
        Bundle data = new Bundle();
        data.putLong("target_uid", RECHARGE);
        msg.setData(data);
        MsgDispatcher.getInstance().sendMessage(msg);
        settle();
        layout();
    }

    @Test
    public void thePageShowsItsMessagesBannerAndTabsAndAMenuItemOpensItsLink() {
        // A tab with its own link opens that link when tapped.
        backend.recharge.addTab("Recharge", "http://pay/recharge");
        // A tab with an empty link is followed by name and link pairs, which become its menu
        // items, here FAQ and Contact us.
        backend.recharge.addTab("Help", "", "FAQ", "http://help/faq", "Contact us", "http://help/contact");
        // The banner text holds the placeholder "{n}", filled with "500", so the page should show
        // "Get 500 bonus diamonds today", tinted by the given color.
        backend.recharge.setBanner("Get {n} bonus diamonds today", "http://pay/bonus", "{n}", "500", "#ff8800");
        store(RECHARGE, "Your order 42 is paid", System.currentTimeMillis() - 60_000, false);
        open();

        assertEquals("RechargeAccount", currentWindow().getName());
        List<String> shown = texts(currentWindow());
        assertTrue(shown.toString(), shown.containsAll(List.of("Your order 42 is paid", "Get 500 bonus diamonds today", "Recharge", "Help")));

        backend.messaging.deliver(RECHARGE, me, MsgType.kMsgTypeUser.getValue(), MsgInnerType.kMsgInnerTxt.getValue(),
                Utils.getSessionId(RECHARGE, me), "{\"txt\":{\"txt\":\"Welcome back\"}}", "", "", "");
        // Settles until the user's backend inbox is empty, meaning the app has taken the delivered
        // message, at most 50 times.
        for (int i = 0; i < 50 && !backend.messaging.inbox(me).isEmpty(); i++) {
            settle();
        }
        settle();
        layout();
        assertTrue(texts(currentWindow()).contains("Welcome back"));

        // Tapping Help opens its menu; the settle and layout let its items appear before "Contact
        // us" is looked up.
        tapRow(find(currentWindow(), "Help"));
        settle();
        layout();
        tapRow(find(currentWindow(), "Contact us"));
        // The Recharge tab has a direct link, so one tap records it.
        tapRow(find(currentWindow(), "Recharge"));
        ((android.view.View) find(currentWindow(), "Get 500 bonus diamonds today").getParent()).performClick();
        // Links are recorded in click order: the menu item, then the tab, then the banner, whose
        // click listener sits on the text's parent.
        assertEquals(List.of("http://help/contact", "http://pay/recharge", "http://pay/bonus"), links);
    }

    @Test
    public void openingThePageLeavesOtherChatsUnread() {
        store(RECHARGE, "Your order 42 is paid", System.currentTimeMillis() - 60_000, false);
        store(PEER, "See you there", System.currentTimeMillis() - 60_000, false);
        open();

        // After opening, only the recharge chat's message reads true; the peer's stays unread.
        assertEquals(List.of("Your order 42 is paid true", "See you there false"), storedReadFlags());
    }
}
