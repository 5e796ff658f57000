package com.yy.im.session;

import com.yy.appbase.data.ChatSessionDBBean;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.oas.OfficialAccountsDb;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.notify.NotificationIdDef;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.Utils;
import com.yy.im.ImNotifyConst;
import com.yy.im.ImNotifyConst.ChatNotificationDef;
import com.yy.im.model.ChatSession;
import com.yy.im.session.bean.OfficialAccountBean;

import net.ihago.base.api.accessrecords.AccessInfo;
import net.ihago.base.api.subaccount.SubAccountInfo;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A long press on a row: its menu acts on the session. */
public class SessionMenuTest extends SessionTestBase {

    private String ann() {
        return Utils.getSessionId(me, FRIEND);
    }

    private String bob() {
        return Utils.getSessionId(me, OTHER_FRIEND);
    }

    private ImModule twoFriendsChats() {
        follow(FRIEND);
        follow(OTHER_FRIEND);
        nick(FRIEND, "Ann");
        nick(OTHER_FRIEND, "Bob");
        store(text(FRIEND, "a", 1000, false), text(OTHER_FRIEND, "b", 2000, false), text(OTHER_FRIEND, "c", 3000, false));
        return module();
    }

    private ChatSessionDBBean storedRow(String sessionId) {
        for (ChatSessionDBBean row : storedRows()) {
            if (sessionId.equals(row.getSessionId())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void aChatsMenuStickIgnoresAndDeletes() {
        ImModule module = twoFriendsChats();
        assertEquals(List.of("Bob", "Ann"), titles(normal()));

        module.handleLongClickItem(row(ann()), null, 1, 1);
        assertEquals(List.of("Delete", "Ignore", "Stick to top"), menu());
        choose("Stick to top");
        assertEquals(List.of("Ann", "Bob"), titles(normal()));
        assertTrue(storedRow(ann()).isStickTop());

        module.handleLongClickItem(row(bob()), null, 1, 1);
        choose("Ignore");
        assertEquals(0, row(bob()).getUnreadCount());
        assertEquals(1, data().mNormalSessionUnread.getCount());

        module.handleLongClickItem(row(ann()), null, 0, 1);
        assertEquals(List.of("Delete", "Ignore", "Remove from top"), menu());
        choose("Delete");
        assertEquals(List.of("Bob"), titles(normal()));
        assertEquals(0, data().mNormalSessionUnread.getCount());
        assertNull(storedRow(ann()));
        for (ImMessageDBBean message : stored()) {
            assertFalse(ann().equals(message.getSessionId()));
        }
    }

    @Test
    public void ignoredUnreadStaysReadAndStickingStaysWhenTheListIsBuiltAgain() {
        ImModule module = twoFriendsChats();
        module.handleLongClickItem(row(ann()), null, 1, 1);
        choose("Stick to top");
        module.handleLongClickItem(row(bob()), null, 1, 1);
        choose("Ignore");

        // A new module (as after the user signs in again) builds the list from the store.
        registerTheModuleAsTheLoaderDoes();
        module();
        assertEquals(List.of(ann(), bob()), ids(normal()));
        assertEquals(1, row(ann()).getUnreadCount());
        assertEquals(0, row(bob()).getUnreadCount());
    }

    @Test
    public void aGameAccountsNotificationsCanBeTurnedOff() {
        module();
        ImMessageDBBean notice = text(10, "New season!", 1000, false);
        notice.setMsgType(37);
        notice.setReserve1("ludo");
        notice.setReserve2("said_ludo");
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, notice));
        settle();
        ChatSession game = data().gamePublicChatSessions.getValue().get(0);

        module().handleLongClickItem(game, null, 0, 1);
        assertEquals(List.of("Join the game", "Delete", "Turn off message notifications", "Feedback", "Unfollow"), menu());
        choose("Turn off message notifications");

        assertEquals(1, game.getUnreadType());
        assertEquals(0, data().mGamePublicSessionUnread.getCount());
        assertEquals(1, storedRow(game.getSessionId()).getUnreadType());
    }

    @Test
    public void anActivityAccountIsSetNotToDisturbOnTheBackend() throws Exception {
        backend.sessions.addAccount(new SubAccountInfo.Builder().sub_account_id("act_1").sub_account_type(2).name("Summer fest").build());
        module();
        OfficialAccountsDb account = OfficialAccountsDb.fromJson(new JSONObject(
                "{\"said\":\"act_1\",\"saType\":2,\"msgs\":[{\"msgId\":\"m1\",\"title\":\"Win prizes\",\"jumpUrl\":\"http://fest\"}]}"));
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.notifIdOfficialAccountMsg,
                new OfficialAccountBean(Utils.getSessionId(me, 10), 1000, "1", 10, account)));
        settle();
        ChatSession fest = data().officialAccountChatSessions.getValue().get(0);

        module().handleLongClickItem(fest, null, 0, 1);
        assertEquals(List.of("Enter the activity", "Delete", "Turn off message notifications", "Feedback",
                "Unfollow", "Stick to top"), menu());
        choose("Turn off message notifications");

        assertEquals(1, fest.getUnreadType());
        assertEquals(0, data().mOfficialAccountSessionUnread.getCount());
        assertEquals(0, row("-8").getUnreadCount());
        assertFalse(backend.sessions.isNotifyOn(me, "act_1"));
    }

    @Test
    public void theStrangerListsEditModeDeletesTheSelectedChats() {
        nick(STRANGER, "Cid");
        nick(STRANGER + 1, "Dan");
        store(text(STRANGER, "hey", 1000, false), text(STRANGER + 1, "yo", 2000, false));
        ImModule module = module();
        assertEquals(List.of("Dan", "Cid"), titles(data().strangerSessions.getValue()));

        List<String> selected = new ArrayList<>();
        selected.add(Utils.getSessionId(me, STRANGER + 1));
        module.deleteStrangerSessions(selected);
        settle();
        assertEquals(List.of("Cid"), titles(data().strangerSessions.getValue()));
        assertEquals(1, row("-3").getUnreadCount());

        selected.set(0, Utils.getSessionId(me, STRANGER));
        module.deleteStrangerSessions(selected);
        settle();
        assertEquals(List.of(), ids(normal()));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void theWhoHasSeenMeRowsNotificationsAreTurnedOnAtOnceAndOffAfterAConfirm() {
        module();
        List<AccessInfo> visits = new ArrayList<>();
        visits.add(new AccessInfo.Builder().access_time(1000L).build());
        visits.add(new AccessInfo.Builder().access_time(2000L).build());
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationIdDef.WHO_HAS_SEEN_ME_NEW_MSG, visits));
        settle();
        ChatSession seen = row("10");
        assertEquals(2, seen.getUnreadCount());

        // Unread type 0 is this row's "off": its switch offers to turn them on.
        module().handleLongClickItem(seen, null, 0, 1);
        assertEquals(List.of("Turn on message notifications"), menu());
        choose("Turn on message notifications");
        assertEquals(1, seen.getUnreadType());
        assertFalse(seen.isMuted());

        module().handleLongClickItem(seen, null, 0, 1);
        choose("Turn off message notifications");
        choose("OK");
        assertEquals(0, seen.getUnreadType());
        assertTrue(seen.isMuted());
    }

    @Test
    public void ignoringTheActivityAccountsEntranceClearsItsUnread() throws Exception {
        backend.sessions.addAccount(new SubAccountInfo.Builder().sub_account_id("act_1").sub_account_type(2).name("Summer fest").build());
        module();
        OfficialAccountsDb account = OfficialAccountsDb.fromJson(new JSONObject(
                "{\"said\":\"act_1\",\"saType\":2,\"msgs\":[{\"msgId\":\"m1\",\"title\":\"Win prizes\"}]}"));
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.notifIdOfficialAccountMsg,
                new OfficialAccountBean(Utils.getSessionId(me, 10), 1000, "1", 10, account)));
        settle();
        assertEquals(1, row("-8").getUnreadCount());

        module().handleLongClickItem(row("-8"), null, 0, 1);
        assertEquals(List.of("Ignore"), menu());
        choose("Ignore");
        assertEquals(0, row("-8").getUnreadCount());
    }
}
