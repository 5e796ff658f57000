/*
 * Tests an out-of-line notice and a report of its partner. A notice from the system sender is
 * pulled, parsed into an `OutOfLineBean`, stored and passed to the listener. The bean is keyed by
 * the seq inside its content and holds the partner's uid. The report is sent through
 * `MsgDispatcher`. The test's handler records what the report carries and answers through
 * `replyTo`; that answer reaches the result callback and marks the partner as clicked today.
 */
package com.yy.im.controller;

import android.os.Message;
import android.os.RemoteException;

import com.yy.appbase.core.DefaultController;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.OutOfLineBean;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.Environment;
import com.yy.framework.core.IMsgHandler;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.ReportMsgDef;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.data.IIMdata;
import com.yy.im.ImTestBase;
import com.yy.im.cim.CIMServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgItem;
import ikxd.msg.MsgType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An out-of-line (privacy) notice about a chat partner, and a report of that partner. */
public class ImOufOfLineManagerTest extends ImTestBase {
    /**
     * Uid of the notice's sender, distinct from both `me` and `PEER`.
     */
    private static final long SYSTEM = 10;

    /**
     * Gives `IIMdata` as a lambda returning the bean; only uid and content are set, which is all
     * the report reads here.
     */
    private static IIMdata row(long from, String text) {
        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setUid(from);
        bean.setContent(text);
        return () -> bean;
    }

    @Test
    public void aNoticeIsRecordedAndToldAndAReportOfItsPartnerIsAnswered() {
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        service(ImService.class).getReceiveMsg();
        List<OutOfLineBean> told = new ArrayList<>();
        ImOufOfLineManager.INSTANCE.setOutOfLineListener(told::add);

        // The content's "seq" is "123", the key used for lookup below. The delivered item's own
        // seq ends up in `outOfLineSeq`.
        MsgItem notice = backend.messaging.deliver(SYSTEM, me, MsgType.kMsgTypeUser.getValue(),
                MsgInnerType.kMsgInnerOutOfLine.getValue(), Utils.getSessionId(SYSTEM, me),
                "{\"ofl\":{\"seq\":\"123\",\"uid\":" + PEER + "}}", "", "", "");
        // The pull is handled on a worker thread (the first one loads every parser): waits for its ack.
        for (int i = 0; i < 100 && !backend.messaging.inbox(me).isEmpty(); i++) {
            settle();
        }
        settle();
        OutOfLineBean bean = ImOufOfLineManager.INSTANCE.getOutOfLine("123");
        assertEquals(PEER, bean.uid);
        assertEquals(notice.seq, bean.outOfLineSeq);
        assertEquals(List.of(bean), told);
        List<OutOfLineBean> kept = new ArrayList<>();
        service(IDBService.class).boxForCurUser(OutOfLineBean.class).getAll(kept::addAll);
        settle();
        assertEquals(List.of(bean), kept);

        // The report module answers through the reply Messenger.
        List<Object> reports = new ArrayList<>();
        MsgDispatcher.getInstance().registerMessage(ReportMsgDef.IMG_TEXT, new IMsgHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Records the target uid and the texts sent with the report.
                reports.add(msg.getData().getLong("targetUid") + " " + msg.getData().getStringArrayList("textList"));
                try {
                    // Answers through the reply `Messenger` with `Boolean.TRUE`, which reaches
                    // `results` as `true`.
                    msg.replyTo.send(Message.obtain(null, ReportMsgDef.IMG_TEXT, Boolean.TRUE));
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public Object handleMessageSync(Message msg) {
                return null;
            }
        });
        // Two lines from `PEER` around one of `me`'s; the report carries only `PEER`'s texts,
        // newest first, giving [b, a].
        List<IIMdata> chat = List.of(row(PEER, "a"), row(me, "mine"), row(PEER, "b"));
        List<Boolean> results = new ArrayList<>();
        // A controller on the app's environment, as the service manager hands it to services.
        ServiceManagerProxy.getServiceManager().setService(Environment.class, (env, sm) -> env);
        DefaultController controller = new DefaultController(service(Environment.class));
        ImOufOfLineManager.INSTANCE.onReportOutOfLine(controller, PEER, chat, chat.size(), results::add);
        settle();
        assertEquals(List.of(PEER + " [b, a]"), reports);
        assertEquals(List.of(true), results);
        // A report answered with success marks the partner as clicked today.
        assertTrue(ImOufOfLineManager.INSTANCE.isClickedToday(PEER));
    }
}
