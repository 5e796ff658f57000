/*
 * Opens the friend list window, either with OPEN_FRIEND_LIST_PAGE and a tab_type bundle or with
 * the OPEN_FRIEND_LIST notification. It then checks the chosen tab, the friends tab's rows and
 * online flags, and the follow guide dialog. chat() writes messages straight into the current
 * user's message box, so the window's ordering can be seen without sending anything.
 */
package com.yy.im.friend;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.IDBService;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.Utils;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.messagedefs.ChatNotificationDef;
import com.yy.im.model.FriendItemModel;
import com.yy.im.ui.adapter.ContactListAdapter;
import com.yy.im.ui.window.FriendsListWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * OPEN_FRIEND_LIST_PAGE (and the OPEN_FRIEND_LIST notification) opens the friend
 * list on the tab the bundle names; its friends tab lists the friends with their online state,
 * those chatted with lately first; the follow guide shows once per install.
 */
public class FriendListWindowTest extends FriendListTestBase {

    /**
     * The bundle travels as the message's obj. After settle, the top window is cast, so any other
     * window on top throws ClassCastException.
     */
    private FriendsListWindow open(int tab) {
        Bundle bundle = new Bundle();
        bundle.putInt("tab_type", tab);
        MsgDispatcher.getInstance().sendMessage(Message.obtain(null, ChatMessageDef.OPEN_FRIEND_LIST_PAGE, bundle));
        settle();
        return (FriendsListWindow) currentWindow();
    }

    /** A message with peer, sent (byMe) or received an hour ago. */
    private void chat(long peer, boolean byMe) {
        // byMe swaps sender and receiver. The session id comes from both uids, and the send time
        // is set 3,600,000 ms (one hour) back.
        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setUid(byMe ? me : peer);
        bean.setToUserId(byMe ? peer : me);
        bean.setSendByMe(byMe);
        bean.setSessionId(Utils.getSessionId(me, peer));
        bean.setContent("hi");
        bean.setClientSendTime(System.currentTimeMillis() - 3_600_000L);
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).addItem(bean);
    }

    @Test
    public void opensOnTheNamedTabAndListsFriendsChattedWithFirstWithTheirOnlineState() {
        befriend(ANN, "Ann");
        befriend(BOB, "Bob");
        befriend(CID, "Cid");
        // Only the user follows 20030, so 20030 is no friend and the header stays at 3.
        backend.relation.follow(me, 20030, null);
        // Cid is the only user set online. The assertion at the end expects exactly Cid.
        backend.users.setOnline(CID, null, null);
        // Bob gets two messages, Ann one and Cid none. The expected rows are Bob, Ann, Cid.
        chat(BOB, true);
        chat(BOB, false);
        chat(ANN, true);

        // tab_type 2 opens the pager on page 2.
        FriendsListWindow window = open(2);
        assertEquals(2, window.getViewPager().getCurrentItem());

        // Switches to page 0, the friends list, and lays out so the ListView has children to read.
        window.getTabLayout().setCurrentTab(0);
        settle();
        layout();
        ListView list = find(window.getViewPager(), ListView.class);
        // The "Public chat" row sits between the header and the friends. The header counts only
        // the three mutual friends.
        assertEquals(List.of("Friends (3)", "Public chat", "Bob", "Ann", "Cid"), texts(list));
        ContactListAdapter adapter = (ContactListAdapter) list.getAdapter();
        List<String> online = new ArrayList<>();
        // Walks the adapter rather than the visible rows. Only friend models whose online info is
        // present and online are kept.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemAt(i) instanceof FriendItemModel) {
                FriendItemModel friend = (FriendItemModel) adapter.getItemAt(i);
                if (friend.getOnlineInfo() != null && friend.getOnlineInfo().isOnline()) {
                    online.add(friend.getNick());
                }
            }
        }
        assertEquals(List.of("Cid"), online);
    }

    @Test
    public void theNotificationOpensTheFriendsTabAndTheFollowGuideShowsOnce() {
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.OPEN_FRIEND_LIST));
        settle();
        FriendsListWindow window = (FriendsListWindow) currentWindow();
        // The notification opens on page 0 and shows exactly one dialog, the follow guide.
        assertEquals(0, window.getViewPager().getCurrentItem());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(1, dialogs.size());
        assertTrue(texts(dialogs.get(0).getWindow().getDecorView()).contains("Follow and fans"));

        // After dismissing and going back, a second open by message must not add a dialog. The
        // shown-dialog count staying at 1 is the once-per-install check.
        dialogs.get(0).dismiss();
        activity.onBackPressed();
        settle();
        assertFalse(currentWindow() instanceof FriendsListWindow);
        open(1);
        assertTrue(currentWindow() instanceof FriendsListWindow);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
