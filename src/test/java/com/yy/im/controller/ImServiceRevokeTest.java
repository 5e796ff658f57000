/*
 * Sends one of `me`'s own messages over CIM and revokes it. The revoke is passed to the receive
 * service, which sets the stored row's message type to 62 and fires `IM_MSG_UPDATE`. The switch is
 * turned on and CIM opened first, with the test clock moved 3000 ms each side of `open`.
 * `CIMModule` is reset after the test.
 */
package com.yy.im.controller;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.IMsgReqCallback;
import com.yy.hiyo.im.base.ImMsgReqParam;
import com.yy.im.ImNotifyConst.ChatNotificationDef;
import com.yy.im.ImTestBase;
import com.yy.im.cim.CIMModule;
import com.yy.im.cim.CIMServer;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A message of one's own sent and revoked over CIM: its stored row is marked revoked. Its own
 * class: the CIM switch it turns on is process-wide.
 */
public class ImServiceRevokeTest extends ImTestBase {
    @After
    public void closeCim() {
        CIMModule.INSTANCE.reset();
    }

    @Test
    public void aRevokedMessageOfOnesOwnIsMarkedInTheStore() {
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        ImService im = service(ImService.class);
        List<String> events = new ArrayList<>();
        // Records the message type of each updated bean, so the test can check the revoke update.
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_MSG_UPDATE,
                n -> events.add("updated " + ((ImMessageDBBean) n.extObj).getMsgType()));
        // The switch must be on before the clock moves, so the open below succeeds.
        backend.messaging.setUseCim(me, true);
        advance(3000);
        service(ICIMService.class).open();
        advance(3000);

        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setUid(me);
        bean.setToUserId(PEER);
        bean.setSessionId(Utils.getSessionId(me, PEER));
        ImMsgReqParam.Builder param = ImMsgReqParam.newBuilder().fromUid(me).toUid(PEER)
                .msgType(MsgType.kMsgTypeUser.getValue()).innerType(MsgInnerType.kMsgInnerTxt.getValue())
                .msg("{\"txt\":{\"txt\":\"oops\"}}");
        // Sent without a callback; the send sets the uuid on `bean` that the revoke needs.
        im.getSendService().sendOldIMToDbMsg(param.build(), bean);
        settle();
        events.clear(); // the send's own status update
        // Reuses the send's builder with the uuid stored on the bean.
        im.getSendService().revokeMsg(param.uuid(bean.getUuid()).build(), new IMsgReqCallback<Object>() {
            @Override
            public void onSucceed(Object result) {
                events.add("revoked");
            }

            @Override
            public void onFailed(long code, String reason) {
                events.add("revoke failed " + code);
            }
        });
        // The SDK tells the receive service, which marks the row on a worker thread.
        for (int i = 0; i < 100 && bean.getMsgType() != 62; i++) {
            // The loop watches `bean` itself, so the receive service updates this object in place,
            // up to 100 settles.
            settle();
        }
        // One more settle, so the update notification that follows the type change has fired.
        settle();

        assertTrue(backend.cim.isRevoked(bean.getUuid()));
        List<ImMessageDBBean> rows = new ArrayList<>();
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).getAll(rows::addAll);
        settle();
        // The single stored row is the same bean that was sent and then revoked.
        assertEquals(List.of(bean), rows);
        assertEquals(62, bean.getMsgType());
        // The revoke callback runs before the stored row's update notification.
        assertEquals(List.of("revoked", "updated 62"), events);
    }
}
