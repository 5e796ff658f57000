package com.yy.im.cim;

import com.hummer.im.HMR;
import com.hummer.im.model.chat.Message;
import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.im.ImPageSourceData;
import com.yy.appbase.data.NotifySourceBean;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.channel.base.bean.CInterregion;
import com.yy.hiyo.channel.base.service.IMsgService;
import com.yy.hiyo.channel.publicscreen.BaseImMsg;
import com.yy.hiyo.im.IMsgDeleteCallback;
import com.yy.hiyo.im.IMsgReceiveService;
import com.yy.hiyo.im.IMsgSendService;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.base.IMsgReqCallback;
import com.yy.hiyo.im.base.ImMsgReqParam;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.im.ImTestBase;
import com.yy.im.protocol.MsgProtocolProxy;
import com.yy.im.protocol.MsgProtocolSwitch;
import com.yy.im.protocol.MsgRequestResult;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import backend.CimProxyServer;
import biz.IMMsgItem;
import biz.IMMsgSection;
import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CIMServerTest extends ImTestBase {
    final List<String> events = new ArrayList<>();
    ICIMService cim;

    @Before
    public void registerAsTheLoaderDoes() {
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        // ImService is the receiving issue's; here only the CIM handler hook it gets is recorded.
        IMsgReceiveService receive = new IMsgReceiveService() {
            @Override
            public void ensureCimMsgHander() {
                // Recorded so a test can show that initialisation called the hook before the open
                // reported its result.
                events.add("ensureCimMsgHander");
            }

            @Override
            public void pullMsg(int pullType) {
            }

            @Override
            public void onAccountChange() {
            }
        };
        // Only `getReceiveMsg` matters to these tests; the other members return empty values.
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImService() {
            @Override
            public IMsgReceiveService getReceiveMsg() {
                return receive;
            }

            @Override
            public IMsgSendService getSendService() {
                return null;
            }

            @Override
            public long getCurrChatUid() {
                return 0;
            }

            @Override
            public void setCurrChatUid(long uid) {
            }

            @Override
            public void addImJsEvent() {
            }

            @Override
            public void openImPage(ImPageSourceData data) {
            }
        });
        cim = service(ICIMService.class);
    }

    @After
    public void closeCim() {
        // Lets the next test open CIM from a closed state.
        CIMModule.INSTANCE.reset();
    }

    private void openWithServerSwitch(boolean useCim) {
        // Set before the clock moves, so startup initialisation and the open both see the switch.
        backend.messaging.setUseCim(me, useCim);
        // Gives startup initialisation 3000 ms of test clock to run; that is when the handler hook
        // is recorded.
        advance(3000);
        cim.open(new ICIMService.IOpenCallBack() {
            @Override
            public void onsuccess() {
                events.add("opened");
            }

            @Override
            public void onError(int code, String reason) {
                events.add("error " + reason);
            }
        });
        // Gives the open, its switch request and any retries 3000 ms of test clock before the test
        // checks the result.
        advance(3000);
    }

    @Test
    public void initsAfterStartupAndOpensWhenTheServerSwitchIsOn() {
        openWithServerSwitch(true);
        // The hook comes first and the open succeeds after it.
        assertEquals(List.of("ensureCimMsgHander", "opened"), events);
        assertTrue(cim.isOpened());
        assertEquals(me, HMR.getMe().getId());
        // A successful open also turns on the protocol switch.
        assertTrue(MsgProtocolSwitch.INSTANCE.isSwitch());
    }

    @Test
    public void switchOffFailsTheOpenAfterItsRetries() {
        openWithServerSwitch(false);
        // With the switch off, the open ends in one error after its retries.
        assertEquals(List.of("ensureCimMsgHander", "error switch is not open for cim"), events);
        assertFalse(cim.isOpened());
        // The backend never opened CIM for `me`.
        assertFalse(backend.cim.isOpen(me));
    }

    @Test
    public void anUnreachableServerFailsTheOpenAfterItsRetries() {
        // With the connection down, the switch request gets no answer, so the open fails with a
        // timeout.
        ProtoManager.getInstance().disconnect();
        openWithServerSwitch(true);
        assertEquals(List.of("ensureCimMsgHander", "error switch request timeout"), events);
        assertFalse(cim.isOpened());
    }

    @Test
    public void notifySourcesSubscribeAndUnsubscribe() {
        openWithServerSwitch(true);
        List<NotifySourceBean> sources = List.of(new NotifySourceBean("c1", "id"));
        cim.addNotifySources(sources);
        settle();
        // The backend keeps a subscription under "shared:" plus the channel's hash.
        String key = "shared:" + CimProxyServer.channelHash("c1");
        assertTrue(backend.cim.sourcesOf(me).contains(key));
        cim.deleteNotifySources(sources);
        settle();
        assertFalse(backend.cim.sourcesOf(me).contains(key));
    }

    @Test
    public void channelHistoryIsFetchedAndAMessageDeleted() throws Exception {
        openWithServerSwitch(true);
        // One empty section is enough for a valid item; it is encoded, base64'd and put under
        // "item" in a group CIM payload.
        IMMsgItem item = new IMMsgItem.Builder().sections(List.of(new IMMsgSection.Builder().build())).build();
        // Publishes three messages, so one page of 10 holds them all.
        for (int i = 0; i < 3; i++) {
            backend.cim.publishToChannel("c1", "id", PEER, CimProxyServer.content(GroupCimMsg.TYPE,
                    new JSONObject().put("item", Base64.getEncoder().encodeToString(item.encode()))), null, 0);
        }
        List<BaseImMsg> page = new ArrayList<>();
        IMsgService.IGetMsgList listener = new IMsgService.IGetMsgList() {
            @Override
            public void onMsgs(String channelId, boolean hasMore, boolean nextFromColdData, IMsgService.MsgAnchor anchor,
                               List<BaseImMsg> msgs) {
                // Each call replaces the page, so after the second fetch `page` shows only what is
                // still in the channel.
                page.clear();
                page.addAll(msgs);
            }

            @Override
            public void onError(String channelId, int code, String reason) {
                events.add("history error " + code);
            }
        };
        CInterregion region = new CInterregion();
        region.region = "id";
        // A null anchor with a page size of 10 fetches the first page.
        CIMMessageRequest.fetchHistory("c1", region, null, 10, false, listener);
        settle();
        assertEquals(3, page.size());
        CIMMessageRequest.deleteMessage2("c1", "id", page.get(0), new IMsgDeleteCallback() {
            @Override
            public void onSuccess(String channelId, String r, BaseImMsg msg) {
                events.add("deleted " + msg.getMsgId());
            }

            @Override
            public void onError(String channelId, String r, BaseImMsg msg, Throwable error) {
                events.add("delete error");
            }
        });
        settle();
        // `page` still holds the first fetch here, so this is the id that was deleted.
        String deleted = page.get(0).getMsgId();
        assertTrue(events.contains("deleted " + deleted));
        CIMMessageRequest.fetchHistory("c1", region, null, 10, false, listener);
        settle();
        // 3 published minus 1 deleted leaves 2.
        assertEquals(2, page.size());
    }

    @Test
    public void aRevokedMessageReachesThePeerAfterItsAccountOpens() {
        // The peer's switch is on too, so the peer can open CIM later when it becomes the
        // signed-in account.
        backend.messaging.setUseCim(PEER, true);
        openWithServerSwitch(true);
        List<String> peerSaw = new ArrayList<>();
        // Registered on the proxy rather than per account, so it still hears once the account
        // changes to `PEER`.
        MsgProtocolProxy.INSTANCE.registerCIMListener(new MsgProtocolProxy.MsgListener() {
            @Override
            public void onMessages(List<MsgData> list) {
                peerSaw.add("message " + list.get(0).getMsg());
            }

            @Override
            public void onRevoke(Message message) {
                peerSaw.add("revoke " + message.getUuid());
            }
        });
        // A one-slot array lets the anonymous callback hand back the uuid.
        String[] uuid = new String[1];
        ImMsgReqParam.Builder param = ImMsgReqParam.newBuilder().fromUid(me).toUid(PEER).msg("hi")
                .msgType(MsgType.kMsgTypeUser.getValue()).innerType(MsgInnerType.kMsgInnerTxt.getValue());
        MsgProtocolProxy.INSTANCE.sendMsg(null, PEER, param.build(), new MsgProtocolProxy.SendCallback() {
            @Override
            public void onSendSuccess(MsgRequestResult result) {
                uuid[0] = result.getUuid();
            }

            @Override
            public void onSendFailed(long code, String reason) {
            }
        });
        settle();
        // Reuses the send's builder with the uuid from the send result, so the revoke names the
        // message just sent.
        MsgProtocolProxy.INSTANCE.revokeMsg(param.uuid(uuid[0]).build(), new IMsgReqCallback<Object>() {
            @Override
            public void onSucceed(Object result) {
                events.add("revoked");
            }

            @Override
            public void onFailed(long code, String reason) {
                events.add("revoke failed " + code);
            }
        });
        settle();
        assertTrue(events.contains("revoked"));
        // The backend marks the message revoked by uuid.
        assertTrue(backend.cim.isRevoked(uuid[0]));

        // Only what arrives after the account switch counts.
        peerSaw.clear();
        AccountUtil.setUid(PEER);
        // Signals the account change; within the 3000 ms advance CIM reopens as `PEER`.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_LOGIN_ACCOUNT_CHANGED, me));
        advance(3000);
        assertEquals(PEER, HMR.getMe().getId());
        // The peer gets the original message first and the revoke after it.
        assertEquals(List.of("message hi", "revoke " + uuid[0]), peerSaw);
    }
}
