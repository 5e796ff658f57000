/*
 * Tests the search-friends window. Setup registers `FriendSearchController` for two messages and
 * two notifications. The backend holds 12 users, Kim1 to Kim12, and `me` and Kim1 follow each
 * other. `open` fires a notification and takes the top window and a new view model. `search` types
 * into the window's text field and clicks search. `results` lists names, adding ":" and the view
 * state when that state is not 0. The online search pages ten at a time, with refresh and
 * load-more. A pop with 0 searches only the friends held locally.
 */
package com.yy.im.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.im.ImNotifyConst;
import com.yy.im.ImTestBase;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.messagedefs.ChatNotificationDef;
import com.yy.im.model.SearchFriend;
import com.yy.im.ui.window.SearchFriendWindow;
import com.yy.im.viewmodel.BizViewModel;
import com.yy.im.viewmodel.SearchFriendViewModel;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The search-friends window, with FriendSearchController registered as ImModuleLoader does. */
public class SearchFriendTest extends ImTestBase {
    /**
     * Uid of Kim1; the loop below gives uids from KIM to KIM + 11 the names Kim1 to Kim12.
     */
    private static final long KIM = 70001;
    private SearchFriendWindow window;
    private SearchFriendViewModel viewModel;

    @Before
    public void registerAsTheLoaderDoes() {
        // The controller is built lazily by the factory when the first of its ids arrives.
        service(IControllerRegistryService.class).registerController(
                new int[]{ChatMessageDef.OPEN_SEARCH_FRIEND_PAGE, ChatMessageDef.msgIdFirst},
                new int[]{ChatNotificationDef.FRIEND_PAGES_NOTIFY, ChatNotificationDef.IM_POP_SEARCH_FRIENDS_PAGE},
                FriendSearchController.class, FriendSearchController::new);
        for (int i = 1; i <= 12; i++) {
            backend.friendFinder.addUser(KIM - 1 + i, "Kim" + i);
        }
        // A mutual follow makes Kim1 a friend of `me`; the nick gives the friend's display name.
        backend.relation.follows(me).add(KIM);
        backend.relation.follows(KIM).add(me);
        nick(KIM, "Kim1");
    }

    /** The first notification builds the controller, which opens the window. */
    private void open(int notification, Object extObj) {
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(notification, extObj));
        settle();
        // The controller opened the window, so it is the top of the window stack.
        window = (SearchFriendWindow) activity.getWindowStack().getCurrentWindow();
        viewModel = BizViewModel.create(activity, SearchFriendViewModel.class, ServiceManagerProxy.getServiceManager(), null);
    }

    private void search(String keyword) {
        // `onSearchClick` reads the keyword from this field, so the text must be set first.
        find(window, EditText.class).setText(keyword);
        viewModel.onSearchClick(null);
        settle();
    }

    private List<String> results() {
        List<String> names = new ArrayList<>();
        for (SearchFriend friend : viewModel.getSearchResults().getValue()) {
            names.add(friend.getName() + (friend.getViewState() == 0 ? "" : ":" + friend.getViewState()));
        }
        return names;
    }

    @Test
    public void searchesOnlineTenAtATimeWithRefreshAndMoreAndRefusesAnEmptyKeyword() {
        open(ImNotifyConst.ChatNotificationDef.IM_OPEN_SEARCH_FRIENDS_PAGE, null);
        search("kim");
        // The first page holds 10 of the 12 matches; only the friend Kim1 has a non-zero view
        // state, 5.
        assertEquals(Arrays.asList("Kim1:5", "Kim2", "Kim3", "Kim4", "Kim5", "Kim6", "Kim7", "Kim8", "Kim9", "Kim10"), results());
        assertTrue(viewModel.getSearchResults().getValue().get(1).getRelation() != null);

        // Loads the next page: 10 + 2 = 12.
        viewModel.getEndlessListener().onLoadData();
        settle();
        assertEquals(12, results().size());

        // A refresh reloads only the first page, back to 10.
        find(window, PullToRefreshListView.class).setRefreshing();
        settle();
        assertEquals(10, results().size());

        // A blank keyword is refused before the search starts: the paging state stays as it was.
        search("  ");
        assertEquals(10, results().size());
        assertTrue(viewModel.getEndlessListener().shouldLoadData());
    }

    @Test
    public void poppedWithZeroSearchesAmongTheFriendsLocally() {
        open(ChatNotificationDef.IM_POP_SEARCH_FRIENDS_PAGE, 0);
        search("KIM");
        // The local search finds only the friend Kim1, with view state 6.
        assertEquals(Arrays.asList("Kim1:6"), results());
    }
}
