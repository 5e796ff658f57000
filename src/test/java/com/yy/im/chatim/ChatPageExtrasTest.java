package com.yy.im.chatim;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.base.utils.SettingFlags;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.IMsgHandler;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.channel.base.EnterParam;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.im.R;
import com.yy.im.chatim.ui.ChatWindow;
import com.yy.im.module.room.holder.ChatBaseHolder;
import com.yy.im.module.room.utils.ImMessageFactory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat page's post card and in-a-room badge, its games card and its AI peer's greeting.
 */
public class ChatPageExtrasTest extends ChatPageTestBase {

    /**
     * Records the message both when it is sent and when it is sent sync. Copies are kept because
     * the original may be recycled once it has been handled.
     */
    private List<Message> record(int what) {
        List<Message> sent = new ArrayList<>();
        MsgDispatcher.getInstance().registerMessage(what, new IMsgHandler() {
            @Override
            public void handleMessage(Message msg) {
                sent.add(Message.obtain(msg));
            }

            @Override
            public Object handleMessageSync(Message msg) {
                sent.add(Message.obtain(msg));
                return null;
            }
        });
        return sent;
    }

    /** The row of the first message of msgType the chat shows (waiting for it), bound. */
    private ChatBaseHolder row(ChatWindow window, int msgType) {
        RecyclerView list = window.findViewById(R.id.rv_chat);
        MultiTypeAdapter adapter = (MultiTypeAdapter) list.getAdapter();
        // Binds a fresh holder for the first match instead of using the one on screen, so no
        // layout is needed. Tries up to 50 settles.
        for (int tries = 0; tries < 50; tries++) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // shownMessagesOf uses the same positions as the adapter's items.
                if (shownMessagesOf(adapter).get(i).getMsgType() == msgType) {
                    RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
                    adapter.bindViewHolder(row, i);
                    return (ChatBaseHolder) row;
                }
            }
            settle();
        }
        throw new AssertionError("no row of type " + msgType);
    }

    /** The chat with the peer, opened as IM_ROOM_SHOW with the Bundle's extras that fill sets. */
    private ChatWindow openChat(java.util.function.Consumer<Bundle> fill) {
        // target_uid is always set; fill can only add extras to it.
        Bundle bundle = new Bundle();
        bundle.putLong("target_uid", PEER);
        fill.accept(bundle);
        Message message = Message.obtain();
        message.what = BaseMsgDef.IM_ROOM_SHOW;
        message.setData(bundle);
        MsgDispatcher.getInstance().sendMessageSync(message);
        settle();
        return (ChatWindow) currentWindow();
    }

    private static List<ImMessageDBBean> shownMessagesOf(MultiTypeAdapter adapter) {
        List<ImMessageDBBean> beans = new ArrayList<>();
        for (Object item : adapter.getItems()) {
            // Every adapter item is taken to be IIMdata; any other item fails the cast.
            beans.add(((com.yy.hiyo.im.base.data.IIMdata) item).getMessageDBBean());
        }
        return beans;
    }

    /** The peer's newest post is fetched (PostInfoFetcher) and shown as a card that opens the post. */
    @Test
    public void thePeersNewestPostShowsAsACardThatOpensThePost() {
        backend.posts.addPost("p1", PEER, "my trip", System.currentTimeMillis());
        List<Message> opened = record(AppbaseMsgDef.BBSMsgDef.OPEN_POST_DETAIL);
        ChatBaseHolder card = row(openChat(), ImMessageFactory.MSG_TYPE_POST_CARD);
        assertEquals("p1", card.getMessageData().message.getPostId());
        assertEquals(List.of("my trip", "Post by Alice"), texts(card.itemView.findViewById(R.id.content)));

        card.itemView.findViewById(R.id.content).performClick();
        settle();
        assertEquals("p1", opened.get(0).getData().getString("bbs_post_detail_postid"));
    }

    /** In the improved post test (PostItemHandler) a like reaches the post and tells the peer. */
    @Test
    public void likingThePostCardLikesItAndTellsThePeer() {
        // "B" selects the improved post test.
        SettingFlags.setStringValue("ab_im_ui_posts_improve1", "B");
        backend.posts.addPost("p2", PEER, "my cat", System.currentTimeMillis());
        ChatBaseHolder card = row(openChat(), ImMessageFactory.MSG_TYPE_POST_CARD);
        ImMessageDBBean bean = card.getMessageData().message;

        // Called on the card's callback directly, not through a click on its view.
        card.getEventCallback().onMessageAdded(bean);
        // Waits until the peer has the message that tells them of the like.
        for (int i = 0; i < 50 && backend.messaging.inbox(PEER).isEmpty(); i++) {
            settle();
        }
        assertTrue(backend.posts.likes("p2").contains(me));
        assertTrue(bean.isPostLiked());
        assertEquals(1, backend.messaging.inbox(PEER).size());
    }

    /**
     * A chat opened from a game shows the games the two can play, as the game module
     * loaded them from the game server; a tap on one invites the peer to it there.
     */
    @Test
    public void theGamesCardListsTheServersGamesAndATapInvitesThePeer() {
        backend.game.addGame("g1", "Ludo", "https://games.example/g1");
        backend.game.addGame("g2", "Chess", "https://games.example/g2");
        // Connected before the chat opens, so that the game module can load the two games from the
        // backend.
        ProtoManager.getInstance().connect(backend);
        backend.posts.addPost("p3", PEER, "my dog", System.currentTimeMillis());
        // im_game_id marks the chat as opened from a game, which is what brings the games card.
        ChatBaseHolder card = row(openChat(b -> b.putString("im_game_id", "g1")), ImMessageFactory.MSG_TYPE_GAME_RECOMMEND);
        ViewGroup games = card.itemView.findViewById(R.id.ll_games);
        assertEquals(List.of("Ludo", "Chess"), texts(games));

        // The second child is Chess, so the invite must name g2.
        games.getChildAt(1).performClick();
        // Waits up to 20 seconds of fake time for the invite to appear under "pk1".
        for (int i = 0; i < 20 && backend.game.invite("pk1") == null; i++) {
            advance(1000);
        }
        assertEquals(me, backend.game.invite("pk1").from);
        assertEquals("g2", backend.game.invite("pk1").gameId);
    }

    /** In a chat with an AI peer, the backend's AI peer greets the user after 3 seconds. */
    @Test
    public void aChatWithAnAiPeerShowsItsGreeting() {
        ChatWindow window = openChat(b -> b.putBoolean("is_target_ai", true));
        // Just past the 3-second delay before the greeting.
        advance(3100);
        List<String> greetings = List.of(activity.getString(R.string.short_summary_im_ai_say_hello_a),
                activity.getString(R.string.short_summary_im_ai_say_hello_b),
                activity.getString(R.string.short_summary_im_ai_say_hello_c));
        // Any one of the three greetings is accepted; on failure the message lists what was shown.
        assertTrue(shownContents(window).toString(), shownContents(window).stream().anyMatch(greetings::contains));
    }

    /** The peer in a voice room shows the badge; a tap enters that room. */
    @Test
    public void whenThePeerIsInARoomTheBadgeShowsAndATapEntersIt() {
        backend.channels.enter(PEER, "room-7");
        List<Message> entered = record(AppbaseMsgDef.ChannelMsgDef.ENTRY_CHANNEL);
        ChatWindow window = openChat();
        ViewGroup placeHolder = window.findViewById(R.id.placeholder_in_chatroom);
        // Exactly one badge, and it is visible.
        assertEquals(1, placeHolder.getChildCount());
        View badge = placeHolder.getChildAt(0);
        assertEquals(View.VISIBLE, badge.getVisibility());

        badge.performClick();
        settle();
        EnterParam param = (EnterParam) entered.get(0).obj;
        assertEquals("room-7", param.roomId);
        // follow_uid carries the peer's uid as a string.
        assertEquals(String.valueOf(PEER), param.extra.get("follow_uid"));
    }
}
