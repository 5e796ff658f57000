/*
 * Drives the friend list window end to end. Each test puts follows, fans or channels on the
 * backend, opens the window on a tab through the message dispatcher, runs pending work with settle
 * and lays the screen out. It then reads the visible texts or taps views. Pages are picked from
 * the window's pager by their type and entry type, and rows by the texts they show. The data must
 * be on the backend before open, since the tests read the lists right after opening.
 */
package com.yy.im.friend;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.framework.core.IMsgHandler;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.channel.base.EnterParam;
import com.yy.hiyo.relation.base.follow.view.FollowView;
import com.yy.hiyo.relation.base.friend.IFriendServices;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.ui.window.FriendsListWindow;
import com.yy.im.ui.window.specialtab.mychannel.MyChannelListLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The follow and fans tabs list whom the user follows and who follows them, a page
 * at a time, with the follow button; the channel tab lists the user's channels and a tap enters
 * one.
 */
public class FansFollowChannelTabsTest extends FriendListTestBase {

    /**
     * The tab index travels as "tab_type" in the bundle. layout runs after settle, so rows are
     * measured and attached before tests read or tap them.
     */
    private FriendsListWindow open(int tab) {
        Bundle bundle = new Bundle();
        bundle.putInt("tab_type", tab);
        MsgDispatcher.getInstance().sendMessage(Message.obtain(null, ChatMessageDef.OPEN_FRIEND_LIST_PAGE, bundle));
        settle();
        // The window on top of the stack after the message is handled is taken as the one opened;
        // the cast fails the test if it is not a FriendsListWindow.
        FriendsListWindow window = (FriendsListWindow) currentWindow();
        layout();
        return window;
    }

    /** The page of the window's pager that matches. */
    private static View page(FriendsListWindow window, Predicate<View> matches) {
        for (int i = 0; i < window.getViewPager().getChildCount(); i++) {
            if (matches.test(window.getViewPager().getChildAt(i))) {
                return window.getViewPager().getChildAt(i);
            }
        }
        // A missing page fails the test here rather than returning null.
        throw new AssertionError("no such page");
    }

    private static FansFollowPageView relationPage(FriendsListWindow window, int entryType) {
        // In these tests, entry type 3 is the follow page and entry type 4 the fans page, opened
        // on tabs 1 and 2.
        return (FansFollowPageView) page(window, v -> v instanceof FansFollowPageView
                && ((FansFollowPageView) v).getEntryType() == entryType);
    }

    private static RecyclerView listIn(View page) {
        return find(page, RecyclerView.class);
    }

    @Test
    public void theFansTabsBadgeCountsTheNewFans() {
        ((IFriendServices) service(IFriendServices.class)).getNewFansFriendHandler(me).getNewFansAndFriend().setFans(2);
        FriendsListWindow window = open(1);
        assertTrue(texts(window).toString(), texts(window).contains("2"));
    }

    @Test
    public void theFollowTabListsFollowsNewestFirstAPageAtATime() {
        // Uids 30001 to 30022 are followed in order, so 30022 is the newest follow.
        for (int i = 1; i <= 22; i++) {
            backend.relation.follow(me, 30000 + i, null);
            nick(30000 + i, "U" + i);
        }
        FriendsListWindow window = open(1);
        FansFollowPageView page = relationPage(window, 3);
        RecyclerView list = listIn(page);
        // Only 20 of the 22 follows show at first; one load-more request brings the other 2.
        assertEquals(20, list.getAdapter().getItemCount());
        // The header counts all 22, and the first row is U22, the newest follow.
        assertEquals(List.of("Following 22", "U22", "0", "Following"), texts(page).subList(0, 4));

        page.onLoadMoreRequest();
        settle();
        layout();
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void theFansTabListsFansAndItsFollowButtonFollowsBack() {
        backend.relation.follow(ANN, me, null);
        nick(ANN, "Ann");
        FriendsListWindow window = open(2);
        FansFollowPageView page = relationPage(window, 4);
        assertEquals(List.of("Fans 1", "Ann", "0", "Follow"), texts(page));

        // The tap makes the user follow Ann back on the backend, and the button then reads
        // Following.
        find(page, FollowView.class).performClick();
        settle();
        assertEquals(Set.of(ANN), backend.relation.follows(me));
        assertTrue(texts(page).contains("Following"));
    }

    @Test
    public void theChannelTabListsTheUsersChannelsAndATapEntersOne() {
        backend.channels.addChannel("c1", "Book club", me);
        backend.channels.addChannel("c2", "Gamers", ANN);
        backend.channels.join(me, "c2", backend.channels.ROLE_MEMBER);
        backend.channels.addChannel("c3", "Elsewhere", BOB);
        List<Message> entered = new ArrayList<>();
        // Records each channel-entry request that the row tap sends.
        MsgDispatcher.getInstance().registerMessage(AppbaseMsgDef.ChannelMsgDef.ENTRY_CHANNEL, new IMsgHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Keeps a copy, so obj is still readable after the handler returns.
                entered.add(Message.obtain(msg));
            }

            @Override
            public Object handleMessageSync(Message msg) {
                return null;
            }
        });
        FriendsListWindow window = open(0);
        // The test opens on tab 0 and then switches to tab 3, which holds the channel list.
        window.getTabLayout().setCurrentTab(3);
        settle();
        layout();
        View page = page(window, v -> v instanceof MyChannelListLayout);
        // c1, which the user owns, shows under the groups managed, and c2, joined as member, under
        // the groups joined. c3, which the user is not in, does not show, and the footer counts 2.
        assertEquals(List.of("Create a group chat", "Discover group chats", "Groups I manage", "Book club",
                "Groups I joined", "Gamers", "2 groups"), texts(page));

        RecyclerView list = listIn(page);
        // Only the row showing Gamers is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Gamers")) {
                list.getChildAt(i).performClick();
            }
        }
        settle();
        assertEquals(1, entered.size());
        EnterParam param = (EnterParam) entered.get(0).obj;
        assertEquals("c2", param.roomId);
        // The entry request carries c2's id and entry 69.
        assertEquals(69, param.entry);
    }

    @Test
    public void aClosedWindowsChannelTabNoLongerReloads() {
        backend.channels.addChannel("c1", "Book club", me);
        FriendsListWindow window = open(0);
        window.getTabLayout().setCurrentTab(3);
        settle();
        layout();
        RecyclerView list = listIn(page(window, v -> v instanceof MyChannelListLayout));
        int shown = list.getAdapter().getItemCount();
        // The test still holds the list view after the window is popped, so its count can be read
        // afterwards.
        activity.getWindowStack().popWindow(false, window);
        settle();

        backend.channels.addChannel("c2", "Gamers", ANN);
        backend.channels.join(me, "c2", backend.channels.ROLE_MEMBER);
        // A login-success notice arrives after a new channel was joined; the closed window's list
        // must keep its earlier count.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_LOGIN_SUCCESS));
        settle();
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    @Test
    public void aFollowTapOnARowWithoutItsUserReportsWithoutFailing() {
        backend.relation.follow(ANN, me, null);
        FriendsListWindow window = open(2);
        FansFollowPageView page = relationPage(window, 4);
        RecyclerView list = listIn(page);
        // The holder of the first row, which is bound to Ann's fan row.
        FansFollowItemHolder holder = (FansFollowItemHolder) list.getChildViewHolder(list.getChildAt(0));
        List<MemberRelationItem> clicked = new ArrayList<>();
        holder.setItemActionListener(new ItemActionListener() {
            @Override
            public void onItemClick(MemberRelationItem item) {
                clicked.add(item);
            }

            @Override
            public void onFollowClick(MemberRelationItem item) {
                clicked.add(item);
            }
        });
        // Clearing the data leaves the row without a user. Taps on its follow button and on the
        // row must then reach neither listener method and must not throw.
        holder.setData(null);
        find(holder.itemView, FollowView.class).performClick();
        holder.itemView.performClick();
        settle();
        assertTrue(clicked.isEmpty());
    }
}
