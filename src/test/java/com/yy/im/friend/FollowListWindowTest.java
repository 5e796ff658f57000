/*
 * Checks that OPEN_FOLLOW_LIST_WINDOW opens the following page with one row per followed user, and
 * that back returns to the home page.
 */
package com.yy.im.friend;

import androidx.recyclerview.widget.RecyclerView;

import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.ui.DefaultWindow;
import com.yy.hiyo.im.ImBaseMsgDef;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** OPEN_FOLLOW_LIST_WINDOW opens the list of whom the user follows. */
public class FollowListWindowTest extends FriendListTestBase {

    @Test
    public void theMessageOpensTheFollowList() {
        backend.relation.follow(me, ANN, null);
        backend.relation.follow(me, BOB, null);
        // The rows ask the backend for the profiles.
        backend.friendFinder.addUser(ANN, "Ann");
        backend.friendFinder.addUser(BOB, "Bob");
        MsgDispatcher.getInstance().sendMessage(ImBaseMsgDef.OPEN_FOLLOW_LIST_WINDOW);
        settle();
        layout();
        DefaultWindow window = (DefaultWindow) currentWindow();
        assertEquals("FollowListPage", window.getName());
        assertEquals(2, find(window, RecyclerView.class).getAdapter().getItemCount());
        // Texts in view order: the title, a count of 2, then each row as nick, a 0 and a Following
        // label. Bob comes before Ann, the reverse of the follow calls.
        assertEquals(List.of("Following", "Following 2", "Bob", "0", "Following", "Ann", "0", "Following"), texts(window));

        activity.onBackPressed();
        settle();
        // Back pops the follow page, leaving the home page on top.
        assertEquals("HomePageNew", currentWindow().getName());
    }
}
