package com.yy.im.chatim;

import android.app.Dialog;
import android.widget.EditText;

import com.yy.appbase.banned.BannedDialog;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.notify.NotificationIdDef;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.appbase.im.ImPageSourceData;
import com.yy.hiyo.im.ImService;
import com.yy.im.R;
import com.yy.im.chatim.ui.ChatWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ikxd.msg.MsgInnerType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The chat page. */
public class ChatPageTest extends ChatPageTestBase {

    /**
     * Sets the input and presses send, then settles once.
     */
    private void send(ChatWindow window, String text) {
        ((EditText) window.findViewById(R.id.et_im_input)).setText(text);
        window.findViewById(R.id.tv_im_send).performClick();
        settle();
    }

    /** The title bar names the peer and the stored history shows, newest at the bottom. */
    @Test
    public void openingAChatShowsThePeerAndTheHistory() {
        // The timestamps make the peer's text the older one, so it shows first, with the newest at
        // the bottom.
        storeText(PEER, "hi there", 1000);
        storeText(me, "hello back", 2000);
        ChatWindow window = openChat();
        assertTrue(showsText(window.findViewById(R.id.im_title_layout), "Alice"));
        assertEquals(List.of("hi there", "hello back"), shownContents(window));
    }

    /** The title bar names a peer whose profile the backend holds; Follow follows them there and hides. */
    @Test
    public void theTitleBarAsksForThePeersProfileAndFollowHidesOnceFollowed() {
        // Dan exists only in the backend's friend finder, so his name can only come from asking
        // the backend for his profile.
        long dan = 30001;
        backend.friendFinder.addUser(dan, "Dan");
        service(ImService.class).openImPage(new ImPageSourceData(dan, 4));
        settle();
        android.view.View title = currentWindow().findViewById(R.id.im_title_layout);
        String follow = activity.getString(com.yy.appbase.R.string.follow_status_follow);
        assertTrue(showsText(title, "Dan"));
        assertTrue(showsText(title, follow));

        title.findViewById(R.id.follow_view).performClick();
        settle();
        assertTrue(backend.relation.follows(me).contains(dan));
        // Once the follow is done, the Follow label is gone from the title bar.
        assertFalse(showsText(title, follow));
    }

    /** A sent text shows as sent and reaches the backend; one over the limit gets the toast. */
    @Test
    public void aTextIsSentAndATooLongOneIsRefused() {
        ChatWindow window = openChat();
        send(window, "hello");
        assertEquals(1, backend.messaging.inbox(PEER).size());
        ImMessageDBBean shown = shownMessages(window).get(0);
        assertEquals("hello", shown.getContent());
        assertEquals(0, shown.getStatus());

        // Too long to send: the toast shows, and the inbox stays at one message.
        send(window, "x".repeat(501));
        assertEquals(activity.getString(R.string.tips_im_length_exceeds_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.messaging.inbox(PEER).size());
    }

    /** A message for the open chat shows at once and is stored read. */
    @Test
    public void aMessageArrivingForTheOpenChatShowsAtOnce() {
        ChatWindow window = openChat();
        receive(PEER, MsgInnerType.kMsgInnerTxt, "{\"txt\":{\"txt\":\"are you there\"}}");
        assertEquals(List.of("are you there"), shownContents(window));
        // The chat is open when the message arrives, so it is stored already read.
        assertTrue(stored().get(0).isRead());
    }

    /** A winner message for the open chat shows its result line, not its scores. */
    @Test
    public void aWinnerMessageShowsItsResultLine() {
        ChatWindow window = openChat();
        receive(PEER, MsgInnerType.kMsgInnerWinner, "{\"game\":[{\"uid\":" + PEER + ",\"score\":10}],\"txt\":{\"info\":\"Alice won\"}}");
        // The row is checked only after 600 ms of fake time.
        advance(600);
        assertEquals(List.of("Alice won"), shownContents(window));
    }

    /** A gift is no row of the chat (its toast and the chat's summary show it): not live, nor once it opens again. */
    @Test
    public void aGiftShowsNoRowLiveOrWhenTheChatOpensAgain() {
        ChatWindow window = openChat();
        receive(PEER, MsgInnerType.kMsgInnerRechargeGift,
                "{\"gift\":{\"info\":{\"props_id\":1,\"count\":5,\"recv_uid\":" + me + "},\"amount\":100}}");
        // The gift is stored, so its missing row comes from what the page shows, not from a
        // dropped message.
        assertEquals(27, stored().get(0).getMsgType());
        assertTrue(shownMessages(window).isEmpty());

        // Opening the chat again checks that the history load leaves the gift out as well.
        activity.getWindowStack().popWindow(false);
        settle();
        assertTrue(shownMessages(openChat()).isEmpty());
    }

    /** An expired stored message is dropped from the page and the store. */
    @Test
    public void anExpiredMessageIsFilteredOut() {
        storeText(PEER, "kept", System.currentTimeMillis() - 1000);
        // Stored an hour ago with a ttl of 60, so the page counts it as expired; the message one
        // second old is kept.
        storeText(PEER, "expired", System.currentTimeMillis() - 3_600_000).setTtl(60);
        ChatWindow window = openChat();
        assertEquals(List.of("kept"), shownContents(window));
        // Dropped from the store too, not only from the page.
        assertEquals(1, stored().size());
    }

    /** SHOW_BANNED_DIALOG shows the ban. */
    @Test
    public void theBannedDialogShows() {
        openChat();
        MsgDispatcher.getInstance().sendMessage(BaseMsgDef.SHOW_BANNED_DIALOG, 0, 0, "{\"time\":3600}");
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BannedDialog);
        assertTrue(dialog.isShowing());
    }

    /** Back closes the input first, then the page, telling EXIT_IM_CHAT_PAGE. */
    @Test
    public void backClosesTheInputThenThePage() {
        List<Integer> exits = new ArrayList<>();
        NotificationCenter.getGlobalInstance().register(NotificationIdDef.EXIT_IM_CHAT_PAGE, n -> exits.add(n.id));
        ChatWindow window = openChat();
        window.findViewById(R.id.iv_im_emotion).performClick();
        assertTrue(window.findViewById(R.id.fl_im_emoticon_panel).isShown());

        // The first back only closes the emoji panel; the page stays open and nothing is told.
        activity.onBackPressed();
        settle();
        assertSame(window, currentWindow());
        assertFalse(window.findViewById(R.id.fl_im_emoticon_panel).isShown());
        assertTrue(exits.isEmpty());

        activity.onBackPressed();
        settle();
        assertNotSame(window, currentWindow());
        assertEquals(1, exits.size());
    }

    /** Signing out closes the page. */
    @Test
    public void loggingOutClosesThePage() {
        ChatWindow window = openChat();
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_LOGIN_LOGIN_OUT));
        settle();
        assertNotSame(window, currentWindow());
    }

    /** An out-of-line notice about the peer adds the warning to the open chat. */
    @Test
    public void anOutOfLineNoticeShowsTheWarning() {
        ChatWindow window = openChat();
        // The sender is not the peer; the notice names the peer in its uid, and that is why it
        // lands in this chat.
        receive(10, MsgInnerType.kMsgInnerOutOfLine, "{\"ofl\":{\"seq\":\"123\",\"uid\":" + PEER + "}}");
        List<Integer> types = new ArrayList<>();
        for (ImMessageDBBean bean : shownMessages(window)) {
            types.add(bean.getMsgType());
        }
        assertTrue(types.contains(18));
    }
}
