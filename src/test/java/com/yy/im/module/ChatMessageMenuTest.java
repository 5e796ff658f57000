/*
 * Long-presses message bubbles in the chat window and works the popup menu: copy, delete with a
 * confirm dialog, and recall of one's own message. It also covers a recall arriving from the peer.
 * The recall tests first switch the user onto CIM through the backend and open the CIM service.
 * closeCim() resets the CIM module's singleton after each test so the opened state does not reach
 * the next test. The revoke setting is turned on before each test.
 */
package com.yy.im.module;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.ICIMService;
import com.yy.base.utils.SettingFlags;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.ImMsgReqParam;
import com.yy.im.R;
import com.yy.im.chatim.ChatPageTestBase;
import com.yy.im.chatim.ui.ChatWindow;
import com.yy.im.cim.CIMModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.CimProxyServer;
import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A long press on a message opens its menu: copy puts its text on the clipboard, delete takes it
 * off the chat and the store, recall turns one's own message into the recall notice, here and on
 * the peer's side.
 */
public class ChatMessageMenuTest extends ChatPageTestBase {

    @Before
    public void revokeIsOn() {
        SettingFlags.setBoolean("key_im_revoke_is_open", true);
    }

    @After
    public void closeCim() {
        CIMModule.INSTANCE.reset();
    }

    /** Long-presses the bubble of the row at position and gives the menu's items. */
    private ViewGroup longPress(ChatWindow window, int position) {
        // Lays out exactly 1080x1920 so holders exist. assertNotNull fails if the position has no
        // bound row.
        RecyclerView list = window.findViewById(R.id.rv_chat);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull(row);
        // performLongClick returns true only when a listener handled it. The assertion fails if
        // the bubble has no long-click handler.
        assertTrue(row.itemView.findViewById(R.id.content).performLongClick());
        settle();
        // The menu is the application's latest popup window. Its content view's direct children
        // are the menu items.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return (ViewGroup) menu.getContentView();
    }

    /**
     * Looks only at direct children and clicks the first match. Throws AssertionError naming the
     * item if none matches.
     */
    private static void tap(ViewGroup items, String text) {
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof TextView && text.equals(((TextView) item).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static void tapInDialog(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Recursive version: clicks every TextView in the tree whose text matches, and does nothing if
     * none does. tapInDialog passes the decor view typed as View, so overload resolution picks
     * this method.
     */
    private static void tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        // One peer message, shown at position 0.
        storeText(PEER, "copy me", System.currentTimeMillis());
        ChatWindow window = openChat();

        tap(longPress(window, 0), "Copy");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deleteTakesTheMessageOffTheChatAndTheStore() {
        // keep is a second older, so it sits above drop, and position 1 is drop.
        storeText(PEER, "keep", System.currentTimeMillis() - 1000);
        storeText(PEER, "drop", System.currentTimeMillis());
        ChatWindow window = openChat();

        tap(longPress(window, 1), "Delete");
        settle();
        // Delete asks first; the message goes only after the dialog's Yes.
        tapInDialog(ShadowDialog.getLatestDialog(), "Yes");
        settle();

        assertEquals(List.of("keep"), shownContents(window));
        // The store keeps only the untouched message.
        assertEquals(1, stored().size());
        assertEquals("keep", stored().get(0).getContent());
        assertEquals("Message deleted", ShadowToast.getTextOfLatestToast());
    }

    private void openCim() {
        backend.messaging.setUseCim(me, true);
        advance(3000);
        service(ICIMService.class).open();
        advance(3000);
    }

    private void waitUntil(java.util.function.BooleanSupplier done) {
        // Settles until the condition holds or 100 tries pass, then once more. It never fails by
        // itself, so the assertions that follow report a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            settle();
        }
        settle();
    }

    @Test
    public void recallTurnsMyMessageIntoTheNoticeOnBothSides() {
        openCim();
        // The user's own text message to the peer, content type 1. It is saved and sent through
        // sendOldIMToDbMsg with a user-type, text-inner-type request and a JSON body.
        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setUid(me);
        bean.setToUserId(PEER);
        bean.setSessionId(Utils.getSessionId(me, PEER));
        bean.setContentType(1);
        bean.setContent("oops");
        service(ImService.class).getSendService().sendOldIMToDbMsg(ImMsgReqParam.newBuilder().fromUid(me)
                .toUid(PEER).msgType(MsgType.kMsgTypeUser.getValue()).innerType(MsgInnerType.kMsgInnerTxt.getValue())
                .msg("{\"txt\":{\"txt\":\"oops\"}}").build(), bean);
        // The chat is opened only after the status reaches 0, so the row long-pressed at position
        // 0 is this stored message.
        waitUntil(() -> bean.getStatus() == 0);
        ChatWindow window = openChat();

        tap(longPress(window, 0), "Recall");
        settle();
        // A guide dialog may or may not appear after Recall. Only when one is showing is its
        // Recall button tapped.
        Dialog guide = ShadowDialog.getLatestDialog();
        if (guide != null && guide.isShowing()) {
            tapInDialog(guide, "Recall");
        }
        // After the bean's type becomes 62, the backend must report its uuid as revoked and the
        // row must show the recall notice.
        waitUntil(() -> bean.getMsgType() == 62);

        assertTrue(backend.cim.isRevoked(bean.getUuid()));
        assertEquals(62, shownMessages(window).get(0).getMsgType());
        assertTrue(showsText(window.findViewById(R.id.rv_chat), "You recalled a message"));
    }

    @Test
    public void aMessageThePeerRecallsTurnsIntoTheNotice() throws Exception {
        openCim();
        ChatWindow window = openChat();
        // The peer sends a P2P text as a cim_msg_item with pushid 0. The returned uuid is what the
        // revoke below names.
        String uuid = backend.cim.sendP2P(PEER, me, CimProxyServer.content("cim_msg_item", new JSONObject()
                .put("pushid", 0).put("msg_innertype", MsgInnerType.kMsgInnerTxt.getValue())
                .put("msg", "{\"txt\":{\"txt\":\"regret\"}}")), null);
        waitUntil(() -> shownMessages(window).size() == 1);
        assertFalse(shownMessages(window).isEmpty());

        // The revoke names the message uuid, the peer as sender and the user as receiver. It is
        // sent as the peer to RevokeP2PMessage as UTF-8 JSON bytes.
        JSONObject revoke = new JSONObject().put("message", new JSONObject().put("uuid", uuid)
                .put("sender", new JSONObject().put("type", "user").put("id", PEER))
                .put("receiver", new JSONObject().put("type", "user").put("id", me)));
        backend.requestCIM(PEER, CimProxyServer.SERVICE, "ProxyService/RevokeP2PMessage",
                revoke.toString().getBytes(StandardCharsets.UTF_8));
        // Waits until the first shown message turns into type 62, then checks the peer-side notice
        // text.
        waitUntil(() -> shownMessages(window).get(0).getMsgType() == 62);

        assertEquals(62, shownMessages(window).get(0).getMsgType());
        assertTrue(showsText(window.findViewById(R.id.rv_chat), "The other side recalled a message"));
    }
}
