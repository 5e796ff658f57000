/*
 * Sends a text from me to PEER through MsgProtocolProxy.INSTANCE against the fake backend. It
 * checks three outcomes: delivery, a ban and an overloaded server. sendText records each callback
 * as "sent <seq>" or "failed <code>" in results, then settles so callbacks have run before any
 * assertion.
 */
package com.yy.im.protocol;

import android.os.Message;

import com.yy.appbase.notify.NotificationIdDef;
import com.yy.base.utils.ResourceUtils;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.IMsgHandler;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.base.ImMsgReqParam;
import com.yy.im.ImTestBase;
import com.yy.im.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgItem;
import ikxd.msg.MsgType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MsgProtocolProxyTest extends ImTestBase {
    /**
     * One entry per send, in callback order.
     */
    final List<String> results = new ArrayList<>();

    private void sendText(String text) {
        ImMsgReqParam param = ImMsgReqParam.newBuilder().fromUid(me).toUid(PEER)
                .msgType(MsgType.kMsgTypeUser.getValue()).innerType(MsgInnerType.kMsgInnerTxt.getValue())
                .msg(text).build();
        MsgProtocolProxy.INSTANCE.sendMsg(null, PEER, param, new MsgProtocolProxy.SendCallback() {
            @Override
            public void onSendSuccess(MsgRequestResult result) {
                results.add("sent " + result.getServerSeq());
            }

            @Override
            public void onSendFailed(long code, String reason) {
                results.add("failed " + code);
            }
        });
        settle();
    }

    @Test
    public void textReachesThePeerAndSuccessIsNotified() {
        List<Object> notified = new ArrayList<>();
        NotificationCenter.getGlobalInstance().register(NotificationIdDef.SEND_IM_MSG_SUCCESS, n -> notified.add(n.extObj));
        sendText("hello");
        // The backend inbox shows what reached the peer. Its seq must match the server seq given
        // to onSendSuccess.
        List<MsgItem> inbox = backend.messaging.inbox(PEER);
        assertEquals(1, inbox.size());
        assertEquals("hello", inbox.get(0).msg);
        assertEquals(me, (long) inbox.get(0).from_uid);
        assertEquals(List.of("sent " + inbox.get(0).seq), results);
        // The success notification carries the peer's uid.
        assertEquals(List.of(PEER), notified);
    }

    @Test
    public void bannedUserGetsTheBanDialogAndAFailure() throws Exception {
        List<Object> dialogs = new ArrayList<>();
        // Only the asynchronous path records the dialog; the sync path returns null without
        // recording.
        MsgDispatcher.getInstance().registerMessage(BaseMsgDef.SHOW_BANNED_DIALOG, new IMsgHandler() {
            @Override
            public void handleMessage(Message msg) {
                dialogs.add(msg.obj);
            }

            @Override
            public Object handleMessageSync(Message msg) {
                return null;
            }
        });
        // The ban ends 60 000 ms from now. The send fails with code -1 and nothing reaches the
        // peer's inbox.
        long end = System.currentTimeMillis() + 60_000;
        backend.ban(me, end);
        sendText("hello");
        assertEquals(List.of("failed -1"), results);
        assertTrue(backend.messaging.inbox(PEER).isEmpty());
        // The dialog takes what is left of the ban, in seconds.
        assertEquals(60, new JSONObject((String) dialogs.get(0)).getLong("time"), 1);
    }

    @Test
    public void overloadedServerShowsItsToast() {
        // An overloaded backend fails the send with code 7 and shows the overloaded-server string
        // as a toast.
        backend.messaging.overloaded = true;
        sendText("hello");
        assertEquals(List.of("failed 7"), results);
        assertTrue(ShadowToast.shownToastCount() > 0);
        assertEquals(ResourceUtils.getString(R.string.tip_im_server_overloaded),
                ((android.widget.TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
