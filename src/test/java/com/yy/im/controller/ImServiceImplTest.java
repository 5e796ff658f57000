/*
 * Tests `ImServiceImpl`. Opening a chat dispatches a synchronous show message whose bundle carries
 * the peer and the page source. Sending stores the row, announces it, then reports its status
 * through a notification and the result callback. `events` records the two chat notifications in
 * order and `results` records the send callback. `send` settles after each send so storing,
 * notifications and callbacks have all run before the asserts.
 */
package com.yy.im.controller;

import android.os.Bundle;
import android.os.Message;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.im.ImPageSourceData;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.IMsgHandler;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.IMsgReqCallback;
import com.yy.hiyo.im.base.IMsgSendListener;
import com.yy.hiyo.im.base.ImMsgReqParam;
import com.yy.hiyo.im.base.SendImMsgRes;
import com.yy.hiyo.im.base.data.INewImData;
import com.yy.im.ImNotifyConst.ChatNotificationDef;
import com.yy.im.ImTestBase;
import com.yy.im.cim.CIMServer;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgItem;
import ikxd.msg.MsgType;

import static org.junit.Assert.assertEquals;

/** The IM module's service: opening a chat, sending, storing and revoking. */
public class ImServiceImplTest extends ImTestBase {
    final List<String> events = new ArrayList<>();
    final List<String> results = new ArrayList<>();
    ImService im;

    @Before
    public void registerAsTheLoaderDoes() {
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        im = service(ImService.class);
        // Fires when a message is added; only the order of events is checked.
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_ADD_NEW_MSG, n -> events.add("added"));
        // Fires with the bean after a send resolves; its status is 0 on success and 1 on failure,
        // as the two send tests show.
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.notifIdSixteenth,
                n -> events.add("status " + ((ImMessageDBBean) n.extObj).getStatus()));
    }

    /**
     * A row from `me` to `PEER` in their session; the send sets its status and message id.
     */
    private ImMessageDBBean text(String text) {
        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setUid(me);
        bean.setToUserId(PEER);
        bean.setSessionId(Utils.getSessionId(me, PEER));
        bean.setContent(text);
        return bean;
    }

    private ImMsgReqParam.Builder param(String text) {
        return ImMsgReqParam.newBuilder().fromUid(me).toUid(PEER).msgType(MsgType.kMsgTypeUser.getValue())
                .innerType(MsgInnerType.kMsgInnerTxt.getValue()).msg("{\"txt\":{\"txt\":\"" + text + "\"}}");
    }

    private void send(ImMsgReqParam param, ImMessageDBBean bean) {
        // The callback records only the outcome; the row itself is read back through `stored`.
        im.getSendService().sendOldIMToDbMsg(param, bean, new IMsgReqCallback<SendImMsgRes>() {
            @Override
            public void onSucceed(SendImMsgRes result) {
                results.add("sent");
            }

            @Override
            public void onFailed(long code, String reason) {
                results.add("failed " + code);
            }
        });
        settle();
    }

    private List<ImMessageDBBean> stored() {
        List<ImMessageDBBean> rows = new ArrayList<>();
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).getAll(rows::addAll);
        settle();
        return rows;
    }

    @Test
    public void openImPageShowsTheChatWithThePeer() {
        List<Bundle> shown = new ArrayList<>();
        // `openImPage` dispatches synchronously: the asserts follow with no settle, so the bundle
        // is captured in `handleMessageSync`.
        MsgDispatcher.getInstance().registerMessage(BaseMsgDef.IM_ROOM_SHOW, new IMsgHandler() {
            @Override
            public void handleMessage(Message msg) {
            }

            @Override
            public Object handleMessageSync(Message msg) {
                shown.add(msg.getData());
                return null;
            }
        });
        // The source value 4 passes through unchanged as "im_page_source".
        im.openImPage(new ImPageSourceData(PEER, 4));
        assertEquals(1, shown.size());
        assertEquals(PEER, shown.get(0).getLong("target_uid"));
        assertEquals(4, shown.get(0).getInt("im_page_source"));
    }

    @Test
    public void aSentMessageIsStoredShownAndMarkedSent() {
        List<String> told = new ArrayList<>();
        im.getSendService().addListener(new IMsgSendListener() {
            @Override
            public void onSendOldMsg(ImMsgReqParam param, ImMessageDBBean msgBean) {
                told.add(msgBean.getContent());
            }

            @Override
            public void onSendMsg(INewImData data) {
            }
        });
        send(param("hello").build(), text("hello"));
        // The message reached `PEER`'s inbox on the backend.
        List<MsgItem> inbox = backend.messaging.inbox(PEER);
        assertEquals(1, inbox.size());
        assertEquals(1, stored().size());
        assertEquals(0, stored().get(0).getStatus());
        // The stored row's message id is the seq the backend gave the message.
        assertEquals(Long.parseLong(inbox.get(0).seq), stored().get(0).getMsgId());
        assertEquals(List.of("hello"), told);
        // The added event comes before the status update.
        assertEquals(List.of("added", "status 0"), events);
        assertEquals(List.of("sent"), results);
    }

    @Test
    public void aRefusedSendMarksTheMessageFailed() {
        // Makes the backend refuse the send; the code 7 in the callback comes from that refusal.
        backend.messaging.overloaded = true;
        send(param("hello").build(), text("hello"));
        assertEquals(1, stored().get(0).getStatus());
        assertEquals(List.of("added", "status 1"), events);
        assertEquals(List.of("failed 7"), results);
    }
}
