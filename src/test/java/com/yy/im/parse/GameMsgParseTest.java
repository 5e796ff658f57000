/*
 * Tests the game-invite and gift branches of the dispatcher against the services and backend
 * ImTestBase supplies. Results are read from GameInviteService, from MsgDispatcher messages
 * captured by handled(), and from the single-message notification. Gift tests first seed a
 * gift-list entry, an uploaded icon and the peer's nickname. They then poll settle() until the
 * toast message goes out. The last test reads a gift row and a winner row back through
 * SingleChatSession2.
 */
package com.yy.im.parse;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.im.GameMessageModel;
import com.yy.appbase.notify.NotifyPushToastInfo;
import com.yy.appbase.service.IDBService;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.GameInfoService;
import com.yy.hiyo.game.service.GameInviteService;
import com.yy.hiyo.game.service.IGameInfoService;
import com.yy.hiyo.game.service.IGameInviteService;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.wallet.base.GiftService;
import com.yy.hiyo.wallet.base.IGiftService;
import com.yy.hiyo.wallet.base.revenue.gift.bean.GiftItemInfo;
import com.yy.im.ImNotifyConst;
import com.yy.im.model.ChatMessageData;
import com.yy.im.model.SingleChatSession2;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.UploadServer;
import ikxd.msg.MsgInnerType;
import okio.ByteString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Game invites and their answers, and gifts. */
public class GameMsgParseTest extends ParseTestBase {

    /**
     * Builds a body whose payload is an escaped JSON string. Only pkId and inviteTime vary between
     * calls, so passing an older time makes an invite stale.
     */
    private MsgData game(int innerType, String pkId, long inviteTime) {
        return msg(innerType, "{\"source\":2,\"payload\":\"{\\\"gameId\\\":\\\"g1\\\",\\\"pkId\\\":\\\"" + pkId
                + "\\\",\\\"gameTimeLimitType\\\":1,\\\"gameVersion\\\":20315,\\\"inviteTime\\\":" + inviteTime + "}\"}");
    }

    @Test
    public void anInviteAndItsAnswersReachTheInviteServiceAndAStaleInviteIsDropped() {
        ((GameInfoService) service(IGameInfoService.class)).putGameInfo(new GameInfo("g1", "Ludo", "20000"));
        // Cast to the concrete service so stored invites and invalid ids can be read back.
        GameInviteService invites = (GameInviteService) service(IGameInviteService.class);
        // The ids must be captured before any parse, or sent() would miss what the parse sends.
        handled(BaseMsgDef.NOTIFY_RECEIVE_PK, BaseMsgDef.NOTIFY_CANCEL_PK, ImNotifyConst.msgIdSixth);
        List<Object> rows = new ArrayList<>();
        // Gathers every row announced as a received single-chat message.
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, n -> rows.add(n.extObj));

        long now = System.currentTimeMillis();
        // A fresh invite is forwarded as NOTIFY_RECEIVE_PK with its pk id and source. It is stored
        // as type 0 and announced as a row of content type 6.
        parse(game(MsgInnerType.kMsgInnerPK.getValue(), "pk1", now));
        GameMessageModel invite = (GameMessageModel) sent(BaseMsgDef.NOTIFY_RECEIVE_PK).get(0).obj;
        assertEquals("pk1", invite.getPkId());
        assertEquals(2, invite.getSource());
        assertEquals(0, invites.getInvite("pk1").getType());
        assertEquals(6, ((ImMessageDBBean) rows.get(0)).getContentType());
        // An invite 60 000 ms old is not forwarded, so the receive count stays at 1.
        parse(game(MsgInnerType.kMsgInnerPK.getValue(), "pk0", now - 60_000));
        assertEquals(1, sent(BaseMsgDef.NOTIFY_RECEIVE_PK).size());

        // Accept, reject and cancel store types 3, 2 and 1 for their own pk ids.
        parse(game(MsgInnerType.kMsgInnerAcceptPk.getValue(), "pk1", now));
        assertEquals(3, invites.getInvite("pk1").getType());
        parse(game(MsgInnerType.kMsgInnerRejectPk.getValue(), "pk2", now));
        assertEquals(2, invites.getInvite("pk2").getType());
        parse(game(MsgInnerType.kMsgInnerCancelPk.getValue(), "pk3", now));
        assertEquals(1, invites.getInvite("pk3").getType());
        // The cancel is not sent at once; it appears with "pk3" only after advance(1000).
        assertEquals(0, sent(BaseMsgDef.NOTIFY_CANCEL_PK).size());
        advance(1000);
        assertEquals("pk3", sent(BaseMsgDef.NOTIFY_CANCEL_PK).get(0).obj);

        // Inner type 1001 yields no row. It marks pk1 invalid and sends msgIdSixth with a model
        // for game g1.
        assertNull(parse(game(1001, "pk1", now)));
        assertEquals(List.of("pk1"), invites.getInvalidInvites());
        assertEquals("g1", ((GameMessageModel) sent(ImNotifyConst.msgIdSixth).get(0).obj).getGameId());
    }

    /** A peer's gift is stored and shows its toast: the sender, and the text with the gift's icon, served by the backend. */
    @Test
    public void aPeersGiftShowsItsToastWithItsIconOwnGiftsAreStoredAndABodyWithoutGiftIsDropped() {
        GiftService gifts = (GiftService) service(IGiftService.class);
        // An 8x8 PNG is kept at the icon's upload URL so the toast can load a real bitmap for the
        // gift.
        String icon = UploadServer.urlPrefix() + "gifts/rose.png";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        backend.upload.keep(icon, ByteString.of(png.toByteArray()));
        backend.friendFinder.addUser(PEER, "Bob");
        gifts.putGift(new GiftItemInfo(1, "Rose", icon));
        handled(BaseMsgDef.MSG_SHOW_NOTIFY_TOAST);
        String gift = "{\"gift\":{\"info\":{\"props_id\":1,\"count\":3,\"recv_uid\":%d,\"recv_nick\":\"n\"},\"amount\":100}}";

        // reserve1 takes the icon from the gift-list entry for props_id 1, and reserve2 takes the
        // count as text.
        ImMessageDBBean row = parse(msg(MsgInnerType.kMsgInnerRechargeGift.getValue(), String.format(gift, me)));
        assertEquals(27, row.getMsgType());
        assertEquals(11, row.getContentType());
        assertEquals(me, row.getToUserId());
        assertEquals(icon, row.getReserve1());
        assertEquals("3", row.getReserve2());
        // The toast is sent only after asynchronous work, so settle() runs up to 50 times until it
        // appears.
        for (int i = 0; i < 50 && sent(BaseMsgDef.MSG_SHOW_NOTIFY_TOAST).isEmpty(); i++) {
            settle();
        }
        // The toast info travels as a Serializable in the message's data bundle under
        // "base_toast_info_type".
        NotifyPushToastInfo toast = (NotifyPushToastInfo) sent(BaseMsgDef.MSG_SHOW_NOTIFY_TOAST).get(0).getData()
                .getSerializable("base_toast_info_type");
        assertEquals("Bob", toast.getPushTittle());
        Spanned text = (Spanned) toast.getPushContent();
        assertEquals("sent you [gift] x3", text.toString());
        // The "[gift]" text carries an ImageSpan whose drawable is a BitmapDrawable, which shows
        // the uploaded icon was loaded.
        assertTrue(text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable() instanceof BitmapDrawable);

        // A gift from me yields no row from parse(), but the row is still stored with isSendByMe
        // set.
        MsgData own = msg(MsgInnerType.kMsgInnerRechargeGift.getValue(), String.format(gift, PEER));
        own.setFromUid(me);
        assertNull(parse(own));
        List<ImMessageDBBean> stored = new ArrayList<>();
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).getAll(stored::addAll);
        settle();
        assertTrue(stored.get(0).isSendByMe());
        // After both gifts, the service's shown-gift list holds one entry.
        assertEquals(1, gifts.getShownGiftBros().size());
        // Parsing the stored row back wraps that same bean object rather than a copy.
        ChatMessageData fromDb = (ChatMessageData) new ImMsgParseDispatcher(activity).parseDbMsg(stored.get(0));
        assertSame(stored.get(0), fromDb.message);

        assertNull(parse(msg(MsgInnerType.kMsgInnerRechargeGift.getValue(), "{\"txt\":{\"txt\":\"hi\"}}")));
    }

    @Test
    public void aGiftWithoutItsListEntryIsARowWhoseSessionSaysTheGiftAndAWinnersSaysItsResultLine() {
        // props_id 9 is absent from the gift list, so reserve1 takes the icon from expand's
        // staticIcon.
        ImMessageDBBean gift = parse(msg(MsgInnerType.kMsgInnerRechargeGift.getValue(),
                "{\"gift\":{\"info\":{\"props_id\":9,\"count\":2,\"recv_uid\":" + me + "},\"amount\":10,"
                        + "\"expand\":{\"giftLevel\":1,\"staticIcon\":\"http://g/star.png\"}}}"));
        assertEquals("http://g/star.png", gift.getReserve1());
        SingleChatSession2 session = new SingleChatSession2(gift);
        // refreshData() must run before the summary and icon are read.
        session.refreshData();
        assertEquals("sent you [gift] x2", session.getSummary().toString());
        assertEquals("http://g/star.png", session.getGiftIcon());

        // A winner row's session summary is the txt info line.
        ImMessageDBBean winner = parse(msg(MsgInnerType.kMsgInnerWinner.getValue(), "{\"game\":[{\"uid\":1}],\"txt\":{\"info\":\"You won\"}}"));
        assertEquals(59, winner.getMsgType());
        SingleChatSession2 won = new SingleChatSession2(winner);
        won.refreshData();
        assertEquals("You won", won.getSummary().toString());
    }
}
