/*
 * Drives game invites and PK answers through the open chat page set up by GamePkTestBase, checking
 * the backend's invite records, the peer's inbox and the stored cards. Invites from the peer go to
 * the game server as a PkInviteReq, and the matching PK message is delivered to this user and
 * drained from the inbox. Taps go through the page's click view model on the last stored card of a
 * game; the peer's answers come in through receive() and receiveGame(). cards() reports every card
 * as gameId and answer state, and the tests show 0 waiting, 1 cancelled, 2 declined, 3 accepted
 * and 4 ran out.
 */
package com.yy.im.module.game;

import android.os.Message;
import android.view.View;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.im.ImPageSourceData;
import com.yy.appbase.im.GameMessageModel;
import com.yy.appbase.service.IDBService;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.GameCenterService;
import com.yy.hiyo.game.service.IGameCenterService;
import com.yy.hiyo.game.service.IGameInviteService;
import com.yy.hiyo.game.service.bean.GamePlayContext;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.im.R;
import com.yy.im.chatim.ui.ChatWindow;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.model.ChatMessageData;
import com.yy.im.module.room.GameStateManager;
import com.yy.im.module.room.utils.ImMessageFactory;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgItem;
import ikxd.msg.MsgType;
import backend.Backend;
import net.ihago.game.api.pk.PkAcceptReq;
import net.ihago.game.api.pk.PkInviteReq;
import net.ihago.game.api.pk.PkInviteRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Game invites and PK in the chat, and the rules they rest on. */
public class GamePkTest extends GamePkTestBase {

    /** The game invites the peer got, as "innerType:payload". */
    private List<Integer> peerGot() {
        // Only each inbox item's inner type is collected, in inbox order, so tests compare it with
        // lists of MsgInnerType values.
        List<Integer> got = new ArrayList<>();
        for (MsgItem item : backend.messaging.inbox(PEER)) {
            got.add(item.msg_innertype);
        }
        return got;
    }

    private void invite(String gameId) {
        game.getPresenter().onClickInvite(gameId, 0);
        // A fixed 20 rounds of settle() let the request, the backend's reply and the outgoing PK
        // message finish.
        for (int i = 0; i < 20; i++) {
            settle();
        }
    }

    /** The peer invites me to gameId at the game server, whose invite message the backend sends; its pk id. */
    private String peerInvites(String gameId) throws Exception {
        // The invite is made at the backend as the peer, so the backend holds its pk id, time and
        // answer for later checks.
        Backend.Reply reply = backend.request(PEER, PkInviteReq.class.getName(),
                new PkInviteReq.Builder().target_uid(me).game_id(gameId).build().encode());
        String pkId = PkInviteRes.ADAPTER.decode(reply.body).pk_id;
        // The backend then delivers the PK message to this user in the chat's session, with a body
        // naming the same game and pk id.
        backend.messaging.deliver(PEER, me, MsgType.kMsgTypeUser.getValue(), MsgInnerType.kMsgInnerPK.getValue(),
                Utils.getSessionId(PEER, me), gameJson(gameId, pkId), "", "", "");
        // Up to 100 rounds of settle() run until this user's inbox is drained, then one more lets
        // the card be stored.
        for (int i = 0; i < 100 && !backend.messaging.inbox(me).isEmpty(); i++) {
            settle();
        }
        settle();
        return pkId;
    }

    /** A tap on the chat's last invite card of gameId, on the card (view null) or on its view viewId. */
    private void tapCard(String gameId, int viewId) {
        ImMessageDBBean[] card = new ImMessageDBBean[1];
        // Every invite card of gameId is visited and each overwrites the previous one, so the last
        // stored card is the one tapped.
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).getAll(rows -> {
            for (Object o : rows) {
                ImMessageDBBean bean = (ImMessageDBBean) o;
                if (bean.getMsgType() == ImMessageFactory.MSG_TYPE_GAME_INVITE && gameId.equals(bean.getGameId())) {
                    card[0] = bean;
                }
            }
        });
        settle();
        // The view's id chooses which part of the card is tapped: R.id.tv_invite_decline declines,
        // View.NO_ID is a tap on the card itself.
        View view = new View(activity);
        view.setId(viewId);
        context.getImClickEventVM().onContentClick(view, new ChatMessageData(card[0]));
        settle();
    }

    @Test
    public void thePeersInviteIsDeclinedByDeclineRunsOutAfter30SecondsAndIsAcceptedByATap() throws Exception {
        String declined = peerInvites("g2");
        tapCard("g2", R.id.tv_invite_decline);
        // Declining marks the invite as not accepted at the backend, and the peer later gets a
        // reject PK message.
        assertEquals(Boolean.FALSE, backend.game.invite(declined).accepted);
        for (int i = 0; i < 20 && peerGot().isEmpty(); i++) {
            settle();
        }
        assertEquals(List.of(MsgInnerType.kMsgInnerRejectPk.getValue()), peerGot());
        // The peer's page takes the answer as coming from its chat's user.
        assertTrue(backend.messaging.inbox(PEER).get(0).msg, backend.messaging.inbox(PEER).get(0).msg.contains("\\\"fromUserId\\\":" + me));

        String late = peerInvites("g1");
        // Moving the invite's backend time 31 seconds back puts it past the 30-second limit, so
        // the tap below accepts nothing and the card ends in state 4.
        backend.game.invite(late).time -= 31_000;
        tapCard("g1", View.NO_ID);
        assertEquals(null, backend.game.invite(late).accepted);
        assertEquals(List.of("g2:2", "g1:4"), cards());

        // A new invite to the same game within 30 seconds shows on the same card, waiting again.
        String accepted = peerInvites("g1");
        // The fresh g1 invite within 30 seconds reuses the card that ran out, turning it back to 0
        // instead of adding a third card.
        assertEquals(List.of("g2:2", "g1:0"), cards());
        tapCard("g1", View.NO_ID);
        assertEquals(Boolean.TRUE, backend.game.invite(accepted).accepted);
        // The accepted tap also starts the game, so the game center reports playing, and the card
        // turns to 3.
        assertTrue(service(IGameCenterService.class).isPlaying());
        assertEquals(List.of("g2:2", "g1:3"), cards());
    }

    /**
     * An invite the backend sends after the device's clock ran on shows (its time is the app's
     * server time); accepting it shows the game's window, under which the chat page closes, and the
     * chat opened again after the game answers the peer's next invite.
     */
    @Test
    public void aLateRunsInviteShowsAndTheChatOpenedAfterTheGameHearsTheNextOne() throws Exception {
        // The clock is a minute ahead when the invite arrives, yet the card shows waiting, since
        // its time is taken from the app's server time.
        advance(60_000);
        peerInvites("g1");
        assertEquals(List.of("g1:0"), cards());
        tapCard("g1", View.NO_ID);
        assertEquals("Game", currentWindow().getName());
        assertEquals(List.of("Game g1"), texts(currentWindow()));

        // The chat page closed under the game: back leads to the home window.
        activity.onBackPressed();
        settle();
        assertFalse(currentWindow() instanceof ChatWindow);
        // After back, the chat is opened again from the outside and attachPage() takes the new
        // page's context and game invites, without which taps would go to the closed page.
        service(ImService.class).openImPage(new ImPageSourceData(PEER, 4));
        settle();
        attachPage();
        String next = peerInvites("g2");
        tapCard("g2", R.id.tv_invite_decline);
        assertEquals(Boolean.FALSE, backend.game.invite(next).accepted);
        // The accepted g1 card stays at 3, and the g2 invite that arrives later gets its own card,
        // declined.
        assertEquals(List.of("g1:3", "g2:2"), cards());
    }

    @Test
    public void aLocalInviteSentToThePageAddsItsCard() {
        GameMessageModel model = new GameMessageModel();
        model.setGameId("g2");
        model.setGameName("Game g2");
        model.setToUserId(PEER);
        model.setToUserName("Alice");
        model.setFrom(0);
        model.setType(1);
        // The model goes out through MsgDispatcher with IM_SEND_LOCAL_GAME_INVITE, the path
        // another module takes to the open page.
        Message message = Message.obtain();
        message.what = ChatMessageDef.IM_SEND_LOCAL_GAME_INVITE;
        message.obj = model;
        MsgDispatcher.getInstance().sendMessage(message);
        assertEquals(List.of("g2:0"), cards());
    }

    @Test
    public void anInviteShowsItsCardAndThePeersRejectAndAcceptUpdateIt() {
        invite("g1");
        // pk1 is the backend's id for the first invite; peerGot() confirms the PK message reached
        // the peer.
        assertEquals(me, backend.game.invite("pk1").from);
        assertEquals(List.of(MsgInnerType.kMsgInnerPK.getValue()), peerGot());
        assertEquals(List.of("g1:0"), cards());

        receiveGame(MsgInnerType.kMsgInnerRejectPk.getValue(), "g1", "pk1");
        assertEquals(List.of("g1:2"), cards());

        // A new invite to the same game within 30 seconds goes out, but gets no second card.
        invite("g1");
        assertEquals(List.of("g1:2"), cards());
        advance(30_000);
        invite("g1");
        assertEquals(List.of("g1:2", "g1:0"), cards());

        // pk3, the id of the third invite, is accepted as the peer at the backend; the new card
        // turns to 3 and the game starts.
        backend.request(PEER, PkAcceptReq.class.getName(), new PkAcceptReq.Builder().pk_id("pk3").accept(true).build().encode());
        settle();
        assertEquals(List.of("g1:2", "g1:3"), cards());
        assertTrue(service(IGameCenterService.class).isPlaying());
    }

    @Test
    public void aCancelAnOverdueAcceptAndAVersionTheyCannotPlayEndTheCardAsSuch() throws Exception {
        String pk = peerInvites("g2");
        assertEquals(List.of("g2:0"), cards());
        // The peer's cancel for the same pk id turns the waiting card to 1.
        receiveGame(MsgInnerType.kMsgInnerCancelPk.getValue(), "g2", pk);
        assertEquals(List.of("g2:1"), cards());

        advance(30_000);
        String late = peerInvites("g2");
        backend.game.invite(late).time -= 31_000;
        // The overdue invite is accepted through the invite service directly; the card turns to 4
        // and a toast says the invitation was cancelled.
        service(IGameInviteService.class).getPkGameInviteService().pkGameImPkAcceptReq(late, "g2", true);
        settle();
        assertEquals(List.of("g2:1", "g2:4"), cards());
        assertEquals(activity.getString(com.yy.im.R.string.im_invitation_canceled_tips), ShadowToast.getTextOfLatestToast());

        invite("g1");
        // This reply carries the pk id of the card just made by invite("g1"), read from
        // game.getCard(), and it ends that card at 5.
        receive(1002, "{\"payload\":\"{\\\"gameId\\\":\\\"g1\\\",\\\"gameName\\\":\\\"Game g1\\\",\\\"pkId\\\":\\\""
                + game.getCard().getPkId() + "\\\"}\"}");
        assertEquals(List.of("g2:1", "g2:4", "g1:5"), cards());

        // The server's invite that already ran out shows as such.
        advance(30_000);
        // Thirty seconds on, the server's overdue notice for g2 adds a new card already in state 4
        // instead of reusing the earlier g2 card.
        receive(MsgInnerType.kMsgInnerPKOverdue.getValue(), "{\"pk\":{\"gameid\":\"g2\"},\"source\":2}");
        assertEquals(List.of("g2:1", "g2:4", "g1:5", "g2:4"), cards());
    }

    @Test
    public void aPkResultShowsTheGameCardAndOneScoreCardWhenTheChatComesBack() {
        // Rank 1 and score 3 are stored before the game exits, so the result cards can read them
        // when the chat resumes.
        GameStateManager.INSTANCE.setRankAndScore(1, 3);
        GamePlayContext played = new GamePlayContext(new GameInfo("g1", "Game g1", "20315"));
        // The result names this user as winner and the peer as loser; exitGame then reports it to
        // the game center.
        played.setGameResult("{\"result\":\"{\\\"winners\\\":[\\\"" + me + "\\\"],\\\"losers\\\":[\\\"" + PEER + "\\\"]}\"}");
        ((GameCenterService) service(IGameCenterService.class)).exitGame(played, 1);
        context.getMMsgBundle().setImGameId("g1");
        // Pausing and resuming the page is what makes the chat write the result cards for the game
        // set on its bundle.
        context.onEvent(Lifecycle.Event.ON_PAUSE);
        context.onEvent(Lifecycle.Event.ON_RESUME);
        settle();

        List<String> rows = new ArrayList<>();
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).getAll(list -> {
            for (Object o : list) {
                ImMessageDBBean bean = (ImMessageDBBean) o;
                if (bean.getMsgType() == ImMessageFactory.MSG_TYPE_GAME_CARD) {
                    rows.add("55:" + bean.getReserveInt1());
                } else if (bean.getMsgType() == ImMessageFactory.MSG_TYPE_GAME_SCORE) {
                    rows.add("56:" + bean.getContent());
                }
            }
        });
        settle();
        // Exactly one game card with 3 in reserveInt1 and one score card reading "3 : 0" must be
        // stored.
        assertEquals(List.of("55:3", "56:3 : 0"), rows);
    }
}
