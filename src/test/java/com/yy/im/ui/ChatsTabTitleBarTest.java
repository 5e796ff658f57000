/*
 * Clicks the chats tab's title bar buttons and its empty-tab button, then counts the dispatcher
 * messages each click sends.
 */
package com.yy.im.ui;

import android.Manifest;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.yy.appbase.ui.widget.bar.SimpleTitleBar;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.im.ImNotifyConst;
import com.yy.im.R;
import com.yy.im.ui.window.ChatSessionPageWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The chats tab's title bar. */
public class ChatsTabTitleBarTest extends ChatsTabTestBase {

    @Test
    public void addFriendsOpensTheAddFriendsPage() {
        // Both messages are recorded before the tab shows. The add-friends button is reached as
        // the bar's second child from the end, and back as child 0.
        List<Message> opened = record(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE);
        List<Message> closed = record(ImNotifyConst.ChatMessageDef.CLOSE_CHAT_SESSION_PAGE);
        ChatSessionPageWindow page = showTab();
        SimpleTitleBar bar = page.findViewById(R.id.chat_tb_session);

        // The bar's buttons: back first, add-friends last.
        bar.getChildAt(bar.getChildCount() - 2).performClick();
        settle();
        assertEquals(1, opened.size());

        bar.getChildAt(0).performClick();
        settle();
        assertEquals(1, closed.size());
    }

    @Test
    public void theEmptyTabsAddFriendsButtonOpensTheAddFriendsPage() {
        List<Message> opened = record(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE);
        ChatSessionPageWindow page = showTab();
        // With no chats and the contacts allowed, the tip offers to add friends.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        page.findViewById(R.id.tv_func).performClick();
        settle();

        // The same view now reads add friends, and tapping it again sends one
        // OPEN_NEW_ADD_FRIENDS_PAGE.
        View button = page.findViewById(R.id.tv_func);
        assertEquals(page.getContext().getString(R.string.btn_tips_add_friends),
                ((TextView) button).getText().toString());
        button.performClick();
        settle();
        assertEquals(1, opened.size());
    }
}
