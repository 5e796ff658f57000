/*
 * Taps rows and recommendation views on the shown chats tab. It checks either the dispatcher
 * messages recorded with record() or the window that is opened. Entrance rows are filled by
 * sending game or official-account notices through NotificationCenter after the tab shows, then
 * calling settle() and layout() so the list reflects them.
 */
package com.yy.im.ui;

import android.os.Message;
import android.view.View;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.oas.OfficialAccountsDb;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.channel.ChannelBaseMsgDef;
import com.yy.hiyo.channel.base.EnterParam;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.GameInfoService;
import com.yy.hiyo.game.service.IGameInfoService;
import com.yy.hiyo.im.Utils;
import com.yy.im.ImNotifyConst;
import com.yy.im.ImNotifyConst.ChatNotificationDef;
import com.yy.im.R;
import com.yy.im.session.bean.OfficialAccountBean;
import com.yy.im.ui.component.ImRecommendView;
import com.yy.im.ui.window.ChatSessionPageWindow;
import com.yy.im.ui.window.StrangerSessionWindow;
import com.yy.im.ui.window.StrangerSessionWindow2;

import net.ihago.base.api.subaccount.SubAccountInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Tapping a row of the chats tab. */
public class ChatsTabTapTest extends ChatsTabTestBase {

    @Test
    public void aSingleChatOpensTheChatPageAndItsUnreadGoesToZero() {
        // Recording starts before the tab shows so that no IM_ROOM_SHOW is missed. Exactly one is
        // expected, carrying Bob's uid as target_uid.
        List<Message> shown = record(BaseMsgDef.IM_ROOM_SHOW);
        storeChats();
        ChatSessionPageWindow page = showTab();
        assertTrue(texts(rowView(page, "Bob")).contains("2"));

        tapRow(page, "Bob");

        assertEquals(1, shown.size());
        assertEquals(OTHER_FRIEND, shown.get(0).getData().getLong("target_uid"));
        layout();
        // After layout, Bob's row no longer shows 2, and the row at index 2 of the adapter must
        // report zero unread.
        assertFalse(texts(rowView(page, "Bob")).contains("2"));
        assertEquals(0, rowsIn(page).get(2).getUnreadCount());
    }

    @Test
    public void theStrangerEntranceOpensTheStrangerList() {
        storeChats();
        ChatSessionPageWindow page = showTab();

        // The stranger list window lists only Cid, the one stranger. The Strangers entrance row's
        // own unread drops to 0 once opened.
        tapRow(page, "Strangers");

        assertTrue(currentWindow() instanceof StrangerSessionWindow2);
        layout();
        assertEquals(List.of("Cid"), titles(rowsIn(currentWindow())));
        assertTrue(texts(currentWindow()).contains(page.getContext().getString(com.yy.im.R.string.title_stranger_message)));
        assertEquals(0, rowsIn(page).get(0).getUnreadCount());
    }

    @Test
    public void theGamePublicEntranceOpensTheGameNewsList() {
        ChatSessionPageWindow page = showTab();
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE,
                List.of(gameNotice("ludo", "said_ludo", "New season!", 1000))));
        settle();
        layout();
        // The entrance title is read from the first row rather than written out, and the tap is
        // made by that title.
        String entrance = rowsIn(page).get(0).getTitle();

        tapRow(page, entrance);

        assertTrue(currentWindow() instanceof StrangerSessionWindow);
        layout();
        assertTrue(texts(currentWindow()).contains(page.getContext().getString(com.yy.im.R.string.title_subscribe_official_msg_dialog)));
        // The game news list is a StrangerSessionWindow with the subscribe title and one row, for
        // the single notice's game session.
        assertEquals(1, rowsIn(currentWindow()).size());
    }

    @Test
    public void theOfficialAccountEntranceOpensTheAccountsList() throws Exception {
        backend.sessions.addAccount(new SubAccountInfo.Builder().sub_account_id("act_1").sub_account_type(2)
                .name("Summer fest").icon_url("http://icon").build());
        ChatSessionPageWindow page = showTab();
        OfficialAccountsDb account = OfficialAccountsDb.fromJson(new JSONObject(
                "{\"said\":\"act_1\",\"saType\":2,\"msgs\":[{\"msgId\":\"m1\",\"title\":\"Win prizes\",\"jumpUrl\":\"http://fest\"}]}"));
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.notifIdOfficialAccountMsg,
                new OfficialAccountBean(Utils.getSessionId(me, 10), 1000, "1", 10, account)));
        settle();
        layout();
        String entrance = rowsIn(page).get(0).getTitle();

        tapRow(page, entrance);

        assertTrue(currentWindow() instanceof StrangerSessionWindow);
        layout();
        assertTrue(texts(currentWindow()).contains(page.getContext().getString(com.yy.im.R.string.title_activity_account)));
        assertEquals(List.of("Summer fest"), titles(rowsIn(currentWindow())));
    }

    /**
     * Fills the message fields directly: sender 10, session id from Utils, the same time for send
     * and client send, type 37, and game and account ids in reserve1 and reserve2.
     */
    private ImMessageDBBean gameNotice(String gameId, String officialId, String text, long time) {
        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setUid(10);
        bean.setToUserId(me);
        bean.setSessionId(Utils.getSessionId(me, 10));
        bean.setContent(text);
        bean.setSendTime(time);
        bean.setClientSendTime(time);
        bean.setMsgType(37);
        bean.setReserve1(gameId);
        bean.setReserve2(officialId);
        return bean;
    }

    /** The room recommendation at the tab's head: its channel and game, entered with its token, deleted by a long-press. */
    @Test
    public void theRecommendedRoomShowsItsGameEntersWithTheTokenAndIsDeletedByALongPress() {
        List<Message> entered = record(AppbaseMsgDef.ChannelMsgDef.ENTRY_CHANNEL);
        ((GameInfoService) service(IGameInfoService.class)).putGameInfo(new GameInfo("g1", "Ludo", ""));
        backend.channels.addChannel("c1", "Ludo club", STRANGER);
        backend.channels.recommend("c1", 0, "g1", "tok1");
        ChatSessionPageWindow page = showTab();
        ImRecommendView recommend = find(page, ImRecommendView.class);
        assertEquals(List.of("Ludo club", "Ludo", page.getContext().getString(R.string.chat_session_recommend_plugin_game)),
                texts(recommend));

        recommend.performClick();
        settle();
        // The entered channel is c1, and the recommendation's token tok1 is passed along in the
        // EnterParam extras.
        EnterParam param = (EnterParam) entered.get(0).obj;
        assertEquals("c1", param.roomId);
        assertEquals("tok1", param.extra.get("token"));

        // A long-press opens a dialog. Clicking its Delete entry hides the recommendation view.
        recommend.performLongClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        assertEquals(View.GONE, recommend.getVisibility());
    }

    @Test
    public void theGroupDiscoveryRecommendedShowsAndOpensTheDiscovery() {
        List<Message> opened = record(ChannelBaseMsgDef.OPEN_DISCOVERY_GROUP_CHAT);
        // With a discovery recommendation, the view shows only the discover-group label. One click
        // sends a single OPEN_DISCOVERY_GROUP_CHAT.
        backend.channels.recommendDiscovery();
        ChatSessionPageWindow page = showTab();
        ImRecommendView recommend = find(page, ImRecommendView.class);
        assertEquals(List.of(page.getContext().getString(R.string.chat_session_recommend_discover_group)), texts(recommend));

        recommend.performClick();
        settle();
        assertEquals(1, opened.size());
    }
}
