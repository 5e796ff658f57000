package com.yy.im.chatim;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.base.utils.SettingFlags;
import com.yy.framework.core.IMsgHandler;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.channel.base.EnterParam;
import com.yy.im.R;
import com.yy.im.chatim.ui.ChatWindow;
import com.yy.im.module.room.holder.ChatBaseHolder;
import com.yy.im.module.room.refactor.BaseImMsgCallback;
import com.yy.im.module.room.utils.ImMessageFactory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat page's post card and in-a-room badge (issue 7, jobs 2 and 5). */
public class ChatPageExtrasTest extends ChatPageTestBase {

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

    /** The post card the chat shows (waiting for it), and the page's click handler bound to its row. */
    private Object[] postCard(ChatWindow window) {
        RecyclerView list = window.findViewById(R.id.rv_chat);
        MultiTypeAdapter adapter = (MultiTypeAdapter) list.getAdapter();
        for (int tries = 0; tries < 50; tries++) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (shownMessagesOf(adapter).get(i).getMsgType() == ImMessageFactory.MSG_TYPE_POST_CARD) {
                    RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
                    adapter.bindViewHolder(row, i);
                    return new Object[]{shownMessagesOf(adapter).get(i), ((ChatBaseHolder) row).getEventCallback()};
                }
            }
            settle();
        }
        throw new AssertionError("no post card");
    }

    private static List<ImMessageDBBean> shownMessagesOf(MultiTypeAdapter adapter) {
        List<ImMessageDBBean> beans = new ArrayList<>();
        for (Object item : adapter.getItems()) {
            beans.add(((com.yy.hiyo.im.base.data.IIMdata) item).getMessageDBBean());
        }
        return beans;
    }

    /** Job 2: the peer's newest post is fetched (PostInfoFetcher) and shown as a card that opens the post. */
    @Test
    public void thePeersNewestPostShowsAsACardThatOpensThePost() {
        backend.posts.addPost("p1", PEER, "my trip", System.currentTimeMillis());
        List<Message> opened = record(AppbaseMsgDef.BBSMsgDef.OPEN_POST_DETAIL);
        Object[] card = postCard(openChat());
        assertEquals("p1", ((ImMessageDBBean) card[0]).getPostId());

        ((BaseImMsgCallback) card[1]).onLinkClick("p1");
        settle();
        assertEquals("p1", opened.get(0).getData().getString("bbs_post_detail_postid"));
    }

    /** Job 2: in the improved post test (PostItemHandler) a like reaches the post and tells the peer. */
    @Test
    public void likingThePostCardLikesItAndTellsThePeer() {
        SettingFlags.setStringValue("ab_im_ui_posts_improve1", "B");
        backend.posts.addPost("p2", PEER, "my cat", System.currentTimeMillis());
        Object[] card = postCard(openChat());
        ImMessageDBBean bean = (ImMessageDBBean) card[0];

        ((BaseImMsgCallback) card[1]).onMessageAdded(bean);
        for (int i = 0; i < 50 && backend.messaging.inbox(PEER).isEmpty(); i++) {
            settle();
        }
        assertTrue(backend.posts.likes("p2").contains(me));
        assertTrue(bean.isPostLiked());
        assertEquals(1, backend.messaging.inbox(PEER).size());
    }

    /** Job 5: the peer in a voice room shows the badge; a tap enters that room. */
    @Test
    public void whenThePeerIsInARoomTheBadgeShowsAndATapEntersIt() {
        backend.channels.enter(PEER, "room-7");
        List<Message> entered = record(AppbaseMsgDef.ChannelMsgDef.ENTRY_CHANNEL);
        ChatWindow window = openChat();
        ViewGroup placeHolder = window.findViewById(R.id.placeholder_in_chatroom);
        assertEquals(1, placeHolder.getChildCount());
        View badge = placeHolder.getChildAt(0);
        assertEquals(View.VISIBLE, badge.getVisibility());

        badge.performClick();
        settle();
        EnterParam param = (EnterParam) entered.get(0).obj;
        assertEquals("room-7", param.roomId);
        assertEquals(String.valueOf(PEER), param.extra.get("follow_uid"));
    }
}
