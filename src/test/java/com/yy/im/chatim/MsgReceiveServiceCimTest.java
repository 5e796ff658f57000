/*
 * Checks that a message the backend pushes over CIM is stored for the signed-in user, and that the
 * sender's revoke updates the stored row. Setup registers the CIM and IM services and records two
 * chat notifications into events in arrival order. It then turns the backend's CIM switch on for
 * the user and opens CIM, advancing the clock before and after. The test waits on the store with
 * settleUntil, and teardown resets the shared CIMModule so the next test starts without this
 * connection.
 */
package com.yy.im.chatim;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.ImService;
import com.yy.im.ImNotifyConst.ChatNotificationDef;
import com.yy.im.ImTestBase;
import com.yy.im.cim.CIMModule;
import com.yy.im.cim.CIMServer;
import com.yy.im.controller.ImServiceImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.CimProxyServer;
import ikxd.msg.MsgInnerType;

import static org.junit.Assert.assertEquals;

/** Messages pushed over CIM to the signed-in user while the CIM switch is on. */
public class MsgReceiveServiceCimTest extends ImTestBase {
    /**
     * Each entry is either "received" or "updated <msgType>", appended in the order the
     * notifications fire.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void registerAsTheLoaderDoesAndOpenCim() {
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        ICIMService cim = service(ICIMService.class);
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE,
                n -> events.add("received"));
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_MSG_UPDATE,
                n -> events.add("updated " + ((ImMessageDBBean) n.extObj).getMsgType()));
        // The switch is set and the clock advanced before cim.open(), and the clock is advanced
        // again afterwards, so both are in place before a test pushes.
        backend.messaging.setUseCim(me, true);
        advance(3000);
        cim.open();
        advance(3000);
    }

    @After
    public void closeCim() {
        // CIMModule.INSTANCE is shared across tests, so it is reset after each one.
        CIMModule.INSTANCE.reset();
    }

    /** The push is handled on a worker thread (the first one loads every parser): waits for it. */
    private void settleUntil(BooleanSupplier done) {
        // The loop stops as soon as done holds, or after 100 settles, and one extra settle follows
        // either way.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            settle();
        }
        settle();
    }

    private List<ImMessageDBBean> stored() {
        List<ImMessageDBBean> rows = new ArrayList<>();
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).getAll(rows::addAll);
        settle();
        return rows;
    }

    @Test
    public void aPushedMessageIsStoredAndItsRevokeMarksIt() throws Exception {
        // sendP2P returns the pushed message's uuid, and the stored row is expected to carry that
        // same uuid.
        String uuid = backend.cim.sendP2P(PEER, me, CimProxyServer.content("cim_msg_item", new JSONObject()
                .put("pushid", 0).put("msg_innertype", MsgInnerType.kMsgInnerTxt.getValue())
                .put("msg", "{\"txt\":{\"txt\":\"hi\"}}")), null);
        settleUntil(() -> !stored().isEmpty());
        assertEquals(1, stored().size());
        assertEquals(uuid, stored().get(0).getUuid());
        assertEquals(PEER, stored().get(0).getUid());

        // The peer's client revokes it.
        JSONObject message = new JSONObject().put("uuid", uuid)
                .put("sender", new JSONObject().put("type", "user").put("id", PEER))
                .put("receiver", new JSONObject().put("type", "user").put("id", me));
        backend.requestCIM(PEER, CimProxyServer.SERVICE, "ProxyService/RevokeP2PMessage",
                new JSONObject().put("message", message).toString().getBytes(StandardCharsets.UTF_8));
        // The revoke arrives through the backend as a request from the peer, so the test waits
        // until the one stored row's type turns to 62.
        settleUntil(() -> stored().get(0).getMsgType() == 62);
        assertEquals(62, stored().get(0).getMsgType());
        // Exactly one receive notification is expected, then one update carrying the revoked row's
        // type.
        assertEquals(List.of("received", "updated 62"), events);
    }
}
