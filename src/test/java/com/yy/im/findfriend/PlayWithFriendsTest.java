/*
 * Drives the play-with-friends window and the friend search through FindFriendController, which
 * the setup registers for two messages and two notifications. The backend holds four users. Ola
 * and Otto are reached through uploaded contact numbers, Fred and Gina are mutual follows, and
 * only Ola is online. Two stored chat rows give Gina a later chat than Fred. Each test opens the
 * window by message or sends a notification, then reads the window's items, the module data, a
 * toast or a callback's answers. firstLoad is static, so it is reset before each test so that no
 * earlier test's value carries over.
 */
package com.yy.im.findfriend;

import android.Manifest;
import android.os.Bundle;
import android.os.Message;

import com.yy.appbase.http.BaseResponseBean;
import com.yy.appbase.http.INetRespCallback;
import com.yy.appbase.kvo.moduledata.PlatformPermissionModuleData;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.PlatformPermissionModule;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.IMsgHandler;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.im.FindFriendNotificationDef;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.base.ISearchFriend;
import com.yy.hiyo.im.base.ISearchFriendList;
import com.yy.im.R;
import com.yy.im.controller.ImServiceImpl;
import com.yy.im.findfriend.bean.ChannelItem;
import com.yy.im.findfriend.bean.ChannelListItem;
import com.yy.im.findfriend.bean.FindFriendItem;
import com.yy.im.findfriend.bean.FriendListItem;
import com.yy.im.findfriend.bean.GuideBannerItem;
import com.yy.im.findfriend.ui.PlayWithFriendsWindow;
import com.yy.im.session.SessionTestBase;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The play-with-friends window, with FindFriendController registered as ImModuleLoader does. */
public class PlayWithFriendsTest extends SessionTestBase {
    private static final long OLA = 30001;
    private static final long FRED = 30002;
    private static final long GINA = 30003;
    private static final long OTTO = 30004;

    @Before
    public void registerAsTheLoaderDoes() {
        FindFriendController.firstLoad = true;
        // Every one of the four ids registered here is sent by some test below: both messages, the
        // home-list notification and the reconnect notification.
        service(IControllerRegistryService.class).registerController(
                new int[]{ImBaseMsgDef.OPEN_PLAY_WITH_FRIENDS, ImBaseMsgDef.SEARCH_FRIEND_WITH_SEARCH_TEXT},
                new int[]{FindFriendNotificationDef.GET_HOME_FRIEND_LIST, NotificationDef.WSCLIENT_CONNECT_SUCCESS},
                FindFriendController.class, FindFriendController::new);
        com.yy.appbase.service.ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        // Grants contacts permission on the shadow application. The chip assertion expects the
        // contacts chip, and Otto reaches the list only through his contact number.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        backend.friendFinder.addUser(OLA, "Ola").phone = "111";
        backend.friendFinder.addUser(FRED, "Fred");
        backend.friendFinder.addUser(GINA, "Gina");
        backend.friendFinder.addUser(OTTO, "Otto").phone = "222";
        backend.friendFinder.setOnline(OLA, true);
        // The uploaded contacts hold 111 and 222, the phones of Ola and Otto. Otto is neither a
        // follow nor online, yet he is listed because of this. Nia later matches 111 too.
        backend.friendFinder.uploads(me).put("contacts", new HashSet<>(Arrays.asList("111", "222")));
        // Both directions are added, which makes Fred and Gina mutual friends.
        for (long friend : new long[]{FRED, GINA}) {
            backend.relation.follows(me).add(friend);
            backend.relation.follows(friend).add(me);
        }
        // The banner assertion (shown, with the pk-game guide text) depends on this guide type.
        backend.friendFinder.guideType(me, 1);
        // Gina was chatted with last, Fred before her.
        storeRow(text(FRED, "yo", 1000, false), false);
        // Gina's row at 2000 is later than Fred's at 1000. That is why the window lists Gina
        // before Fred.
        storeRow(text(GINA, "hi", 2000, false), false);
        module();
    }

    /**
     * The window is taken from the top of the window stack. The second settle lets work queued
     * during the first one run before the items are read.
     */
    private PlayWithFriendsWindow open() {
        MsgDispatcher.getInstance().sendMessage(ImBaseMsgDef.OPEN_PLAY_WITH_FRIENDS);
        settle();
        settle();
        return (PlayWithFriendsWindow) activity.getWindowStack().getCurrentWindow();
    }

    /**
     * Counts only friend rows and skips chips and banners, so the result is the nicks in display
     * order.
     */
    private static List<String> friends(PlayWithFriendsWindow window) {
        List<String> nicks = new ArrayList<>();
        for (FindFriendItem item : window.getItems()) {
            if (item instanceof FriendListItem) {
                nicks.add(((FriendListItem) item).getModel().friend.getNick());
            }
        }
        return nicks;
    }

    @Test
    public void listsFriendsOnlineFirstThenByChatWithChipsAndBanner() {
        PlayWithFriendsWindow window = open();

        // Ola comes first as the only online user. Gina and Fred follow in order of latest chat,
        // and Otto, who has no chat, comes last.
        assertEquals(Arrays.asList("Ola", "Gina", "Fred", "Otto"), friends(window));
        List<Integer> chips = new ArrayList<>();
        GuideBannerItem banner = null;
        for (FindFriendItem item : window.getItems()) {
            if (item instanceof ChannelListItem) {
                for (ChannelItem chip : ((ChannelListItem) item).data.getChannels()) {
                    chips.add(chip.getType());
                }
            } else if (item instanceof GuideBannerItem) {
                banner = (GuideBannerItem) item;
            }
        }
        // Location and Facebook are not given; the contacts are.
        assertEquals(Arrays.asList(2, 1), chips);
        // Throws NullPointerException rather than failing an assertion if no banner item was
        // found.
        assertTrue(banner.data.isShow());
        assertEquals(activity.getString(R.string.tips_share_pk_game_guide), banner.data.getContent());
    }

    @Test
    public void tappingAFriendOpensTheChat() {
        final List<Long> opened = new ArrayList<>();
        // Only the synchronous handler records target_uid. The asynchronous one is left empty, so
        // each open is counted once.
        MsgDispatcher.getInstance().registerMessage(BaseMsgDef.IM_ROOM_SHOW, new IMsgHandler() {
            @Override
            public void handleMessage(Message msg) {
            }

            @Override
            public Object handleMessageSync(Message msg) {
                opened.add(msg.getData().getLong("target_uid"));
                return null;
            }
        });
        PlayWithFriendsWindow window = open();
        // Measures and lays out at 1080x1920 so the RecyclerView creates view holders. Without a
        // layout, findViewHolderForAdapterPosition returns null.
        window.measure(1080, 1920);
        window.layout(0, 0, 1080, 1920);
        androidx.recyclerview.widget.RecyclerView list = findList(window);
        // indexOf counts positions in window.getItems(), and the test uses them as adapter
        // positions.
        list.findViewHolderForAdapterPosition(indexOf(window, "Gina")).itemView.performClick();
        settle();
        assertEquals(Collections.singletonList(GINA), opened);
    }

    @Test
    public void theHomeListNotificationAndReconnectingReload() {
        // The notification alone, with no window open, fills the module's findFriendList. Its
        // order is Ola, Fred, Gina, Otto, unlike the window's Gina-before-Fred.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(FindFriendNotificationDef.GET_HOME_FRIEND_LIST));
        settle();
        PlatformPermissionModuleData data = (PlatformPermissionModuleData) KvoModuleManager.getModuleData(PlatformPermissionModule.class);
        List<String> loaded = new ArrayList<>();
        data.findFriendList.forEach(f -> loaded.add(f.getNick()));
        assertEquals(Arrays.asList("Ola", "Fred", "Gina", "Otto"), loaded);

        PlayWithFriendsWindow window = open();
        // Nia (30005) has phone 111, which is among the uploaded contacts. The window picks her up
        // only after the reconnect notification.
        backend.friendFinder.addUser(30005, "Nia").phone = "111";
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.WSCLIENT_CONNECT_SUCCESS));
        settle();
        assertTrue(friends(window).contains("Nia"));
    }

    @Test
    public void aFailedLoadAsksToCheckTheNetwork() {
        // Every ApiGateway request fails with code 500, so opening the window ends in the
        // check-network toast.
        backend.on(ikxd.apigateway.ApiGateway.class, (uid, req) -> {
            throw new backend.Backend.Error(500, "down");
        });
        open();
        assertEquals(activity.getString(R.string.check_network_and_retry), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWithTextAnswersItsCallbackWithTheUsersFoundAndWithoutTextA400() {
        final List<String> found = new ArrayList<>();
        // Built once. A copy is sent first with content "o", then the original is sent again with
        // its data cleared.
        Message msg = Message.obtain();
        msg.what = ImBaseMsgDef.SEARCH_FRIEND_WITH_SEARCH_TEXT;
        Bundle data = new Bundle();
        data.putString("content", "o");
        msg.setData(data);
        msg.obj = new INetRespCallback<ISearchFriendList>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                found.add("error");
            }

            @Override
            public void onResponse(String url, BaseResponseBean<ISearchFriendList> response, int id) {
                // An answer without data is recorded as "code message". With data, each found name
                // is recorded.
                if (response.data == null) {
                    found.add(response.code + " " + response.message);
                    return;
                }
                for (ISearchFriend friend : response.data.getList()) {
                    found.add(friend.getName());
                }
            }
        };
        MsgDispatcher.getInstance().sendMessageSync(Message.obtain(msg));
        settle();
        // Without a Bundle there is no keyword.
        msg.setData(null);
        MsgDispatcher.getInstance().sendMessageSync(msg);
        settle();
        // The keyword "o" finds Ola and Otto but not Fred or Gina. The bundle-less send ends in
        // 400 "empty keyword".
        assertEquals(Arrays.asList("Ola", "Otto", "400 empty keyword"), found);
    }

    /**
     * Returns the item position of the friend row with that nick, or -1 if no row has it.
     */
    private static int indexOf(PlayWithFriendsWindow window, String nick) {
        for (int i = 0; i < window.getItems().size(); i++) {
            FindFriendItem item = window.getItems().get(i);
            if (item instanceof FriendListItem && nick.equals(((FriendListItem) item).getModel().friend.getNick())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first search of the view tree, the view itself included. Returns the first
     * RecyclerView found, or null.
     */
    private static androidx.recyclerview.widget.RecyclerView findList(android.view.View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            return (androidx.recyclerview.widget.RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
