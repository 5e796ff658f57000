/*
 * Checks that each kind of toast the notify-push controller handles appears over the activity's
 * window with the expected title, content and avatar, and that tapping its action button triggers
 * the expected follow-up. `cases()` first prepares the shared state that several cases depend on:
 * a downloaded Ludo game, a received PK invite, a channel toast, a push info and an official
 * account. It then returns one `Case` per message type. The single test sends each case in turn,
 * waits for the toast, checks its texts and images, and taps the action button. It then lets the
 * toast time out and undoes whatever the tap opened, so the next case starts from a bare window.
 */
package com.yy.im.pushnotify;

import android.os.Bundle;
import android.os.Message;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.appbase.im.GameMessageModel;
import com.yy.appbase.notify.NotifyPushChannelToastInfo;
import com.yy.appbase.notify.NotifyPushToastInfo;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.data.oas.OfficialAccountsDb;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.channel.base.EnterParam;
import com.yy.hiyo.channel.base.bean.ChannelToastMsg;
import com.yy.hiyo.channel.publicscreen.BaseImMsg;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.GameCenterService;
import com.yy.hiyo.game.service.GameInfoService;
import com.yy.hiyo.game.service.GameInviteService;
import com.yy.hiyo.game.service.IGameCenterService;
import com.yy.hiyo.game.service.IGameInfoService;
import com.yy.hiyo.game.service.IGameInviteService;
import com.yy.hiyo.game.service.IGameService;
import com.yy.hiyo.game.service.PkGameInviteService;
import com.yy.hiyo.game.service.callback.IIMPKGameListener;
import com.yy.hiyo.game.base.IMPKAcceptReqBean;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.social.base.SocialBaseMsgDef;
import com.yy.im.ImNotifyConst;
import com.yy.im.R;
import com.yy.im.listener.IdListChangeListener;
import com.yy.im.session.bean.OfficialAccountBean;
import com.yy.im.viewmodel.FriendListViewModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each toast the controller handles shows over the window, queues, and its tap acts. */
public class NotifyToastTest extends NotifyToastTestBase {
    /** A toast's message, what it shows, and what a tap on its button must do. */
    private static final class Case {
        /**
         * Used as the assertion label in every check, so a failure names the toast kind that
         * broke.
         */
        final String name;
        /**
         * Delivers the case's message to the dispatcher. Some cases call `send`, which settles at
         * once; the others dispatch directly and rely on `awaitToast` to settle.
         */
        final Runnable send;
        final String title;
        final String content;
        /**
         * A null avatar means the case skips the image check, as for the official-game-to-channel
         * and interest-label toasts.
         */
        final String avatar;
        /**
         * Evaluated only after the tap has been performed and settled, so it reads the messages,
         * links and game state that the tap produced.
         */
        final BooleanSupplier tapped;

        Case(String name, Runnable send, String title, String content, String avatar, BooleanSupplier tapped) {
            this.name = name;
            this.send = send;
            this.title = title;
            this.content = content;
            this.avatar = avatar;
            this.tapped = tapped;
        }
    }

    /**
     * PK ids passed to the stubbed accept request. It is never cleared, so the PK case expects
     * exactly one entry, "pk1".
     */
    private final List<String> accepted = new ArrayList<>();

    /**
     * Builds a `Bundle` from alternating key/value arguments, choosing the put method by the
     * value's runtime type. For example, `("uid", PEER, "sex", 1)` stores `PEER` with `putLong` if
     * it boxes to `Long`, and stores 1 with `putInt`. Any other value is cast to `String`, so a
     * value of another type throws `ClassCastException`, and an odd argument count runs past the
     * array's end.
     */
    private Bundle bundle(Object... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Long) {
                b.putLong((String) pairs[i], (Long) v);
            } else if (v instanceof Integer) {
                b.putInt((String) pairs[i], (Integer) v);
            } else {
                b.putString((String) pairs[i], (String) v);
            }
        }
        return b;
    }

    /**
     * Only the first recorded `ENTRY_CHANNEL` message counts, because `sentOf` returns the first
     * match. Its `EnterParam` must carry both the room id and the entry value, as with "r155" and
     * 155 for the most-active-room toast.
     */
    private boolean entered(String roomId, int entry) {
        Message msg = sentOf(AppbaseMsgDef.ChannelMsgDef.ENTRY_CHANNEL);
        return msg != null && ((EnterParam) msg.obj).roomId.equals(roomId) && ((EnterParam) msg.obj).entry == entry;
    }

    /**
     * A chat counts as opened when an `IM_ROOM_SHOW` message asks for the peer's uid as its
     * `target_uid`.
     */
    private boolean chatOpened() {
        Message msg = sentOf(BaseMsgDef.IM_ROOM_SHOW);
        return msg != null && msg.getData().getLong("target_uid") == PEER;
    }

    /**
     * Registers the Ludo game with the info service and downloads it before any case runs. The
     * deep-link case expects its title "Ludo" and its icon to come from this game.
     */
    private List<Case> cases() throws Exception {
        GameInfo ludo = new GameInfo("g1", "Ludo", "1");
        ludo.setIconUrl("file:///games/ludo.png");
        ((GameInfoService) service(IGameInfoService.class)).putGameInfo(ludo);
        service(IGameService.class).downloadGame(ludo);
        settle();
        // The invite goes through the invite service before it is sent as `NOTIFY_RECEIVE_PK`. Its
        // pk id "pk1" is what the tap must pass to the stubbed accept request.
        GameMessageModel invite = new GameMessageModel();
        invite.setGameId("g1");
        invite.setPkId("pk1");
        invite.setFromUserId(PEER);
        invite.setToUserId(me);
        invite.setGameTimeLimitType(1);
        invite.setFromUserName("Peer");
        invite.setFromUserAvatar(AVATAR);
        service(IGameInviteService.class).receiveGameInviteMsg(invite);
        ChannelToastMsg channelToast = new ChannelToastMsg();
        channelToast.msg = new BaseImMsg();
        channelToast.msg.setFrom(PEER);
        channelToast.charSequenceContent = "Come sing with us";
        channelToast.params = new ChannelToastMsg.Params();
        channelToast.params.roomId = "r10";
        // A jump type of 2 with a target uid is the push whose tap the case expects to open the
        // chat with the peer.
        NotifyPushToastInfo push = new NotifyPushToastInfo();
        push.setJumpType(2);
        push.setTargetUid(PEER);
        push.setPushTittle("Hello");
        push.setPushContent("You have a new message");
        push.setImgUrl(AVATAR);
        push.setButtonText("Reply");
        // Builds the official account from JSON with one message. That message's title, content
        // and jump url are what the game-official toast shows and opens.
        OfficialAccountsDb account = OfficialAccountsDb.fromJson(new JSONObject()
                .put("said", "s1").put("name", "Games").put("avatar", "file:///oa/games.png")
                .put("msgs", new org.json.JSONArray().put(new JSONObject().put("msgId", "m1")
                        .put("title", "Weekend cup").put("content", "Join the cup").put("jumpUrl", "app://cup"))));
        String invited = "You are invited to a room";

        List<Case> cases = new ArrayList<>();
        // Only this case looks at `accepted`, which the overridden `PkGameInviteService` fills
        // when the action button accepts the invite.
        cases.add(new Case("PK invite", () -> send(BaseMsgDef.NOTIFY_RECEIVE_PK, invite),
                "Peer", "invites you to play Ludo", AVATAR, () -> accepted.equals(Collections.singletonList("pk1"))));
        cases.add(new Case("match success", () -> send(ImBaseMsgDef.OPEN_MATCH_SUCCESS_TOAST, PEER),
                "Peer", "You matched with Peer", AVATAR,
                () -> chatOpened() && sentOf(SocialBaseMsgDef.WEMEET_MATCH_NOTIFICATION_CLICKED) != null));
        cases.add(new Case("quiz registered", () -> send(ImBaseMsgDef.QUIZ_REGISTER_SUCCESS_TOAST,
                bundle("uid", PEER, "text", "Quiz starts at 8")), "Peer", "Quiz starts at 8", AVATAR, this::chatOpened));
        cases.add(new Case("voice room invite", () -> send(BaseMsgDef.VOICE_ROOM_INVITE_TOAST,
                bundle("fromUid", PEER, "roomId", "r6")), "Peer", invited, AVATAR, () -> entered("r6", 6)));
        cases.add(new Case("channel invite", () -> send(BaseMsgDef.CHANNEL_INVITE_TOAST,
                bundle("fromUid", PEER, "roomId", "r9", "content", "Join my room")), "Peer", "Join my room", AVATAR,
                () -> entered("r9", 6)));
        // Besides entering room r155 with entry 155, the tap must write a statistics log under the
        // HiidoStatis tag that names the click event and the room id.
        cases.add(new Case("follow's most active room", () -> send(BaseMsgDef.MSG_SHOW_FOLLOW_MOST_ACTIVE_ROOM,
                bundle("uid", PEER, "roomId", "r155", "content", "Peer is live", "channel_toast_from", 2)), "Peer", "Peer is live", AVATAR,
                () -> entered("r155", 155) && ShadowLog.getLogsForTag("HiidoStatis").stream().anyMatch(
                        log -> log.msg.contains("emain_active_notify_click") && log.msg.contains("room_id=r155"))));
        // Dispatched with arg1 set to 1 and the toast as its object, bypassing `send`, so nothing
        // settles until `awaitToast` runs.
        cases.add(new Case("channel toast", () -> MsgDispatcher.getInstance().sendMessage(BaseMsgDef.SHOW_CHANNEL_TOAST_MSG, 1, 0, channelToast),
                "Peer", "Come sing with us", AVATAR, () -> entered("r10", 6)));
        // The tap passes only if the game center reports a game in play afterwards. The loop exits
        // that game after each case.
        cases.add(new Case("deep-link game", () -> send(BaseMsgDef.SHOW_DEEPLINK_GAME_TOAST, "g1"),
                "Ludo", "Download finished, play now", "file:///games/ludo.png",
                () -> service(IGameCenterService.class).isPlaying()));
        // The tap is checked through `OFFICIAL_MSG_GAME_USER_ENTER_CHANNEL`, not `ENTRY_CHANNEL`,
        // with channel id "c12" as the room id.
        cases.add(new Case("official game to channel", () -> send(BaseMsgDef.OFFICIAL_GAME_TO_CHANNEL,
                new NotifyPushChannelToastInfo("Game night", "Join the Ludo channel", "c12", "g1", 1)),
                "Game night", "Join the Ludo channel", null, () -> {
                    Message msg = sentOf(AppbaseMsgDef.ChannelMsgDef.OFFICIAL_MSG_GAME_USER_ENTER_CHANNEL);
                    return msg != null && ((EnterParam) msg.obj).roomId.equals("c12");
                }));
        cases.add(new Case("bbs", () -> send(BaseMsgDef.MSG_BBS_TYPE, bundle("title", "New comment", "avatar", AVATAR,
                "content", "Nice post", "uid", PEER, "sex", 1, "postid", "p1")), "New comment", "Nice post", AVATAR, () -> {
                    Message msg = sentOf(AppbaseMsgDef.BBSMsgDef.OPEN_POST_DETAIL);
                    return msg != null && "p1".equals(msg.getData().getString("bbs_post_detail_postid"));
                }));
        cases.add(new Case("certification", () -> send(ImBaseMsgDef.MSG_HAGO_CERTIFICATION, bundle("title", "Verified",
                "avatar", AVATAR, "content", "You are certified", "url", "https://x/cert")), "Verified", "You are certified", AVATAR,
                () -> sentOf(AppbaseMsgDef.OPEN_WEB_PAGE) != null
                        && "https://x/cert".equals(sentOf(AppbaseMsgDef.OPEN_WEB_PAGE).getData().getString("url"))));
        // `links` is not cleared between cases, so each case that checks it looks for a url no
        // other case produces.
        cases.add(new Case("platform friend", () -> send(ImBaseMsgDef.MSG_PLAT_FRIEND, bundle("title", "Friends joined",
                "avatar", AVATAR, "content", "3 friends are here", "url", "app://friends")), "Friends joined", "3 friends are here",
                AVATAR, () -> links.contains("app://friends")));
        cases.add(new Case("game official", () -> send(ImBaseMsgDef.MSG_SHOW_GAME_OFFICIAL_TOAST_NOTIFY,
                new OfficialAccountBean("s_10", 1000, "1", 10, account)), "Weekend cup", "Join the cup", "file:///oa/games.png",
                () -> links.contains("app://cup")));
        cases.add(new Case("interest label", () -> send(BaseMsgDef.SHOW_INTEREST_LABEL_NOTIFY_TOAST, null),
                "Pick your interests", "Choose what you like to meet people like you", null,
                () -> sentOf(AppbaseMsgDef.OPEN_CHOOSE_INTEREST_LABEL) != null));
        // The push info travels serialized in the message's data under "base_toast_info_type", not
        // as the message object.
        cases.add(new Case("push toast", () -> {
            Message msg = Message.obtain(null, BaseMsgDef.MSG_SHOW_NOTIFY_TOAST);
            Bundle data = new Bundle();
            data.putSerializable("base_toast_info_type", push);
            msg.setData(data);
            MsgDispatcher.getInstance().sendMessage(msg);
        }, "Hello", "You have a new message", AVATAR, this::chatOpened));
        return cases;
    }

    @Test
    public void eachToastShowsItsTextsAndAvatarAndItsTapDoesWhatItsTypeSays() throws Exception {
        // Replaces the PK accept request with one that only records the pk id, so accepting the
        // invite sends nothing onward.
        PkGameInviteService pk = new PkGameInviteService() {
            @Override
            public void pkGameImPkAcceptReq(IMPKAcceptReqBean req, IIMPKGameListener listener) {
                accepted.add(req.pk_id);
            }
        };
        // Must run before `cases()`, because `cases()` fetches the invite service to receive the
        // PK invite, and the stub must already be the registered one.
        ServiceManagerProxy.getServiceManager().setService(IGameInviteService.class, (env, sm) -> new GameInviteService() {
            @Override
            public PkGameInviteService getPkGameInviteService() {
                return pk;
            }
        });
        // Only these message ids are recorded. The PK, deep-link and link cases verify their taps
        // through other state instead.
        record(BaseMsgDef.IM_ROOM_SHOW, SocialBaseMsgDef.WEMEET_MATCH_NOTIFICATION_CLICKED,
                AppbaseMsgDef.ChannelMsgDef.ENTRY_CHANNEL, AppbaseMsgDef.ChannelMsgDef.OFFICIAL_MSG_GAME_USER_ENTER_CHANNEL,
                AppbaseMsgDef.BBSMsgDef.OPEN_POST_DETAIL, AppbaseMsgDef.OPEN_WEB_PAGE, AppbaseMsgDef.OPEN_CHOOSE_INTEREST_LABEL);
        for (Case c : cases()) {
            // Cleared per case so that `sentOf` sees only the messages the current case's tap
            // produced.
            sent.clear();
            c.send.run();
            MessageToastView toast = awaitToast();
            assertNotNull(c.name, toast);
            assertEquals(c.name, c.title, text(toast, TITLE));
            // Content is trimmed before comparing, unlike the title.
            assertEquals(c.name, c.content, text(toast, CONTENT).trim());
            if (c.avatar != null) {
                // The assertion message adds the collected urls, so a failure shows which images
                // were actually requested.
                assertTrue(c.name + " " + imageUrls(toast), imageUrls(toast).contains(c.avatar));
            }
            tap(toast, R.id.tv_im_toast_action);
            assertTrue(c.name, c.tapped.getAsBoolean());
            // A toast must be gone 6.5 seconds after showing. Otherwise it would still be on
            // screen when the next case sends its own.
            advance(6500);
            assertNull(c.name + " left its toast", toast());
            // Taps that open a window leave it stacked above the main one. It is popped so the
            // next toast shows over the same base window.
            if (activity.getWindowStack().getWindows().size() > 1) {
                activity.getWindowStack().popWindow(false);
            }
            ((GameCenterService) service(IGameCenterService.class)).exitGame(null, 0);
        }
    }
}
