/*
 * Covers notice-like inner types. Some produce rows; others return null and act only through side
 * effects: a NotificationCenter announcement, the friend or relation service, the out-of-line
 * manager, a setting flag, or a MsgDispatcher message. observe() must be called before the parse
 * whose announcement it should catch. Most tests pair a well-formed body with one that lacks its
 * key object or is not JSON, to show what is dropped or left empty.
 */
package com.yy.im.parse;

import android.app.NotificationManager;
import android.content.Context;

import com.yy.appbase.appsflyer.AppsFlyerEvent;
import com.yy.appbase.appsflyer.AppsFlyerHelper;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.OutOfLineBean;
import com.yy.appbase.notify.NotificationIdDef;
import com.yy.appbase.service.IDBService;
import com.yy.base.utils.SettingFlags;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.data.Relation;
import com.yy.hiyo.relation.base.friend.IFriendServices;
import com.yy.im.ImNotifyConst;
import com.yy.im.controller.ImOufOfLineManager;
import com.yy.im.session.bean.OfficialAccountBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ikxd.msg.MsgInnerType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices, pushes, official accounts, friends, out-of-line notices, posts and recharges. */
public class NoticeMsgParseTest extends ParseTestBase {

    /**
     * Returns a live list that fills as the notification fires, so callers read it after parsing.
     */
    private List<Object> observe(int id) {
        List<Object> got = new ArrayList<>();
        NotificationCenter.getGlobalInstance().register(id, n -> got.add(n.extObj));
        return got;
    }

    @Test
    public void noticesAreStoredAsJsonPushTextNotifiesInTheBackgroundAndANoticeWithoutNotifyIsEmpty() {
        // The notify object is stored as its own JSON text in content.
        ImMessageDBBean notice = parse(msg(MsgInnerType.kMsgInnerBBSCommonNotify.getValue(), "{\"notify\":{\"id\":5}}"));
        assertEquals(42, notice.getMsgType());
        assertEquals(17, notice.getContentType());
        assertEquals("{\"id\":5}", notice.getContent());
        assertEquals(0, parse(msg(MsgInnerType.kMsgInnerBBSCommonNotify.getValue(), "{\"txt\":{}}")).getMsgType());

        ImMsgParseDispatcher dispatcher = new ImMsgParseDispatcher(activity);
        // The app is announced as in the background before the push is parsed; the test then
        // expects a system notification.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_FOREGROUND_CHANGE, false));
        // The row's content comes from the payload msg, while the system notification's text comes
        // from the push content.
        MsgData push = msg(MsgInnerType.kMsgInnerCustomerServiceNotify.getValue(), "{\"payload\":{\"msg\":\"Answered\"}}");
        push.setPushContent("Your ticket was answered");
        ImMessageDBBean text = dispatcher.parseMsg(push).getMessageDBBean();
        assertEquals(7, text.getMsgType());
        assertEquals("Answered", text.getContent());
        NotificationManager system = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Your ticket was answered", shadowOf(system).getAllNotifications().get(0)
                .extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void officialAccountNoticesAreAnnouncedGamePublicIsARowAndBadJsonIsDropped() {
        List<Object> official = observe(ImNotifyConst.notifIdOfficialAccountMsg);
        // An official-account body yields no row. It is announced as an OfficialAccountBean
        // holding said and msgs.
        assertNull(parse(msg(MsgInnerType.kMsgInnerOfficialAccount.getValue(),
                "{\"info\":{\"said\":\"sa1\",\"saType\":1,\"msgs\":[{\"msgId\":\"m1\"}]}}")));
        OfficialAccountBean bean = (OfficialAccountBean) official.get(0);
        assertEquals("sa1", bean.getOfficialAccountsDb().getSaid());
        assertEquals("m1", bean.getOfficialAccountsDb().getMsgs().get(0).getMsgId());
        // A malformed body announces nothing, so the count stays at 1.
        assertNull(parse(msg(MsgInnerType.kMsgInnerOfficialAccount.getValue(), "{info")));
        assertEquals(1, official.size());

        // text goes to content, gameid to reserve1 and said to reserve2.
        ImMessageDBBean game = parse(msg(MsgInnerType.kMsgInnerGamePublic.getValue(),
                "{\"game\":{\"gameid\":\"g1\",\"msgid\":\"m2\",\"said\":\"sa2\",\"text\":\"New level\"}}"));
        assertEquals(37, game.getMsgType());
        assertEquals("New level", game.getContent());
        assertEquals("g1", game.getReserve1());
        assertEquals("sa2", game.getReserve2());
    }

    @Test
    public void aNewFriendIsKeptAMatchIsFollowedBackAndAMatchWithoutUserIsIgnored() {
        // A new friend yields no row but adds the uid to the friend list. The second-to-last
        // AppsFlyer event must be the friend-count event with suffix "_1".
        assertNull(parse(msg(MsgInnerType.kMsgInnerNewFriend.getValue(), "{\"nf\":{\"uid\":30003,\"ntype\":1}}")));
        assertEquals(List.of(30003L), service(IFriendServices.class).reqFriendList(false).getUidList());
        List<AppsFlyerEvent> events = AppsFlyerHelper.INSTANCE.getReportedEvents();
        assertEquals(AppsFlyerEvent.KEY_FRIEND_NUM + "_1", events.get(events.size() - 2).getEventId());

        List<Object> matched = observe(NotificationIdDef.WEMEET_MATCH);
        IRelationService relations = service(IRelationService.class);
        // A match marks the uid as FRIEND locally and announces WEMEET_MATCH with that uid.
        assertNull(parse(msg(MsgInnerType.kMsgInnerMatchFriend.getValue(), "{\"mf\":{\"uid\":30004}}")));
        assertEquals(Relation.FRIEND, relations.getRelationLocal(30004).getRelation());
        assertEquals(List.of(30004L), matched);
        // mf as a string rather than an object announces nothing.
        parse(msg(MsgInnerType.kMsgInnerMatchFriend.getValue(), "{\"mf\":\"30005\"}"));
        assertEquals(1, matched.size());
    }

    @Test
    public void anOutOfLineNoticeIsRecordedAndOneWithoutSeqIsNot() {
        // The manager needs a box for the current user before it can record anything.
        ImOufOfLineManager.INSTANCE.setDbBox(service(IDBService.class).boxForCurUser(OutOfLineBean.class));
        // The record is keyed by the ofl seq "77", not by the message's own seq.
        assertNull(parse(msg(MsgInnerType.kMsgInnerOutOfLine.getValue(), "{\"ofl\":{\"seq\":\"77\",\"uid\":" + PEER + "}}")));
        assertEquals(PEER, ImOufOfLineManager.INSTANCE.getOutOfLine("77").uid);
        MsgData noSeq = msg(MsgInnerType.kMsgInnerOutOfLine.getValue(), "{\"ofl\":{\"uid\":30006}}");
        assertNull(parse(noSeq));
        // Without an ofl seq, nothing is recorded even under the message's own seq.
        assertNull(ImOufOfLineManager.INSTANCE.getOutOfLine(noSeq.getSeq()));
    }

    @Test
    public void postsAndBbsNoticesAreRowsAndAPostMessageWithoutPostIsDropped() {
        // author goes to toUserId and sender_nick to reserve1.
        ImMessageDBBean post = parse(msg(MsgInnerType.kMsgInnerBbsShare.getValue(),
                "{\"post\":{\"post_id\":\"p1\",\"author\":40004,\"sender_nick\":\"A\",\"receiver_nick\":\"B\"}}"));
        assertEquals(69, post.getMsgType());
        assertEquals("p1", post.getPostId());
        assertEquals(40004, post.getToUserId());
        assertEquals("A", post.getReserve1());
        assertNull(parse(msg(MsgInnerType.kMsgInnerBbsShare.getValue(), "{\"txt\":{}}")));

        MsgData data = msg(MsgInnerType.kMsgInnerBBSNotify.getValue(), "{\"notify\":{\"id\":9}}");
        ImMessageDBBean notice = parse(data);
        assertEquals(42, notice.getMsgType());
        // The stored notice gains a postid equal to the message's seq.
        assertTrue(notice.getContent().contains("\"postid\":\"" + data.getSeq() + "\""));
    }

    @Test
    public void rechargeReceiptsAndWarningsAndAReceiptWithoutRecharge() {
        handled(BaseMsgDef.MSG_HOME_PROMPT_SHOWN);
        // expand is a JSON string. price comes from its unitPrice 25, not from amount 0.99, and
        // diamondNum comes from currency_amount.
        ImMessageDBBean receipt = parse(msg(MsgInnerType.kMsgInnerRecharge.getValue(),
                "{\"recharge\":{\"order_id\":\"o1\",\"status\":1,\"currency_amount\":100,\"amount\":0.99,"
                        + "\"expand\":\"{\\\"unitPrice\\\":25,\\\"srcCurrencySymbol\\\":\\\"Rs\\\"}\"}}"));
        assertEquals(26, receipt.getMsgType());
        assertEquals("o1", receipt.getOrderId());
        assertEquals(100, receipt.getDiamondNum());
        assertEquals(25d, receipt.getPrice(), 0);
        assertEquals("Rs", receipt.getSrcCurrencySymbol());
        assertEquals(0, parse(msg(MsgInnerType.kMsgInnerRecharge.getValue(), "{\"txt\":{}}")).getMsgType());

        // A warning row has uid 10, and its unseal_time goes to reportTime. It also sets the
        // recharge-warning flag and sends one home prompt.
        ImMessageDBBean warn = parse(msg(MsgInnerType.kMsgInnerRechargeWarn.getValue(),
                "{\"recharge_warn\":{\"im_msg\":\"Slow down\",\"notify_title\":\"T\",\"unseal_time\":123}}"));
        assertEquals(28, warn.getMsgType());
        assertEquals(10, warn.getUid());
        assertEquals(123, warn.getReportTime());
        assertTrue(SettingFlags.getBoolean("key_recharge_warning", false));
        assertEquals(1, sent(BaseMsgDef.MSG_HOME_PROMPT_SHOWN).size());
    }
}
