/*
 * Checks how the chats tab builds its rows from stored messages and from notifications its
 * presenters receive. Each test stores follows, nicknames and messages, then calls `module()` to
 * build the list, then reads the normal rows, the stranger rows and the unread counters from
 * `data()`. The special rows use fixed ids: "-3" for strangers, "-4" for the ad, "-5" for the
 * channel notice, "-9" for likes and "-1" for the follow guide.
 */
package com.yy.im.session;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.appbase.notify.NotificationIdDef;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.ChannelNoticeMessage;
import com.yy.im.ImNotifyConst.ChatNotificationDef;
import com.yy.im.model.ChatSession;

import net.ihago.act.api.lowactive.VoiceRoom;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The chats tab's rows, built from the stored messages and the presenters' notices. */
public class ChatSessionListTest extends SessionTestBase {

    @Test
    public void theRowsAreBuiltFromTheStoredMessagesStickyFirstThenNewestWithTheirUnread() {
        follow(FRIEND);
        follow(OTHER_FRIEND);
        nick(FRIEND, "Ann");
        nick(OTHER_FRIEND, "Bob");
        // Ann's chat has one read incoming message and one sent by the user, so it should count no
        // unread.
        ImMessageDBBean read = text(FRIEND, "hi", 1000, false);
        read.setRead(true);
        ImMessageDBBean mine = text(FRIEND, "hello", 2000, true);
        store(read, mine);
        // Ann's chat was stuck on top in a previous run.
        storeRow(mine, true);
        store(text(OTHER_FRIEND, "one", 3000, false), text(OTHER_FRIEND, "two", 4000, false));

        module();

        assertEquals(List.of("Ann", "Bob"), titles(normal()));
        assertEquals(0, row(Utils.getSessionId(me, FRIEND)).getUnreadCount());
        // Both of Bob's incoming messages are unread, and his summary is the newest text, "two".
        assertEquals(2, row(Utils.getSessionId(me, OTHER_FRIEND)).getUnreadCount());
        assertEquals("two", row(Utils.getSessionId(me, OTHER_FRIEND)).getSummary().toString());
        // The tab total is 0 from Ann plus 2 from Bob.
        assertEquals(2, data().mNormalSessionUnread.getCount());
    }

    @Test
    public void aStrangersChatsAreListedBehindTheStrangerEntranceWithTheirUnread() {
        follow(FRIEND);
        nick(FRIEND, "Ann");
        nick(STRANGER, "Cid");
        store(text(FRIEND, "hi", 1000, false), text(STRANGER, "hey", 2000, false), text(STRANGER, "there", 3000, false));

        module();

        // Chats with an unfollowed sender sit behind one "Strangers" entrance. It leads the list
        // because its newest message, at 2000, is newer than Ann's.
        assertEquals(List.of("Strangers", "Ann"), titles(normal()));
        assertEquals(List.of("Cid"), titles(data().strangerSessions.getValue()));
        assertEquals(2, row("-3").getUnreadCount());
        // The entrance's summary is the newest stranger message prefixed with the sender's nick.
        assertEquals("Cid: there", row("-3").getSummary().toString());
        assertEquals(2, data().mStrangerSessionUnread.getCount());
        // The normal total, 3, is Ann's 1 unread plus the stranger entrance's 2.
        assertEquals(3, data().mNormalSessionUnread.getCount());
    }

    @Test
    public void aChatSentToAStrangerIsListedWithTheFriends() {
        nick(STRANGER, "Cid");
        // A chat whose only message the user sent goes to the main list even though the other side
        // is not followed.
        store(text(STRANGER, "hi, I am Ann", 1000, true));

        module();

        assertEquals(List.of("Cid"), titles(normal()));
        assertEquals(List.of(), titles(data().strangerSessions.getValue()));
    }

    @Test
    public void theSpecialRowsComeAsTheirPresentersHearOfThem() {
        follow(FRIEND);
        store(text(FRIEND, "hi", 1000, false), text(FRIEND, "hi again", 2000, false));
        // These two chats hold only sent messages, so they add no unread.
        store(text(OTHER_FRIEND, "x", 500, true), text(STRANGER, "y", 400, true));
        module();

        NotificationCenter center = NotificationCenter.getGlobalInstance();
        // Three likes, a channel notice counting two and an ad-show request arrive as
        // notifications after the list is built.
        center.notify(Notification.obtain(NotificationIdDef.LIKE_ME_NEW_MESSAGE, new VoiceRoom.Builder().like_num(3L).build()));
        center.notify(Notification.obtain(NotificationIdDef.CHANNEL_NOTICE_NEW_MSG, new ChannelNoticeMessage(2, "You were invited", 100)));
        center.notify(Notification.obtain(ChatNotificationDef.IM_AD_SESSION_SHOW));
        settle();

        List<ChatSession> rows = normal();
        // The ad row takes the line the ad service gives it (the third); the others are by time.
        assertEquals("-4", rows.get(2).getSessionId());
        assertEquals(3, row("-9").getUnreadCount());
        assertEquals(2, row("-5").getUnreadCount());
        // Two unread from the friend, 3 likes and 2 channel-notice messages.
        assertEquals(2 + 3 + 2, data().mNormalSessionUnread.getCount());

        // The follow guide comes five seconds after the start.
        advance(5000);
        assertEquals("People you follow", row("-1").getTitle());
    }
}
