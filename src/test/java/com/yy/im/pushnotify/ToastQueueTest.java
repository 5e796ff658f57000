/*
 * Covers how the toast controller orders toasts, suppresses them, styles them for a sender and
 * shows float notices. The helpers send a voice-room invite from a chosen uid or a quiz toast with
 * a chosen text. Each test then advances the clock or feeds notifications and checks which toast,
 * if any, is on show.
 */
package com.yy.im.pushnotify;

import android.os.Bundle;

import com.yy.appbase.floatnotice.FloatNoticeInfo;
import com.yy.appbase.http.HttpUtil;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.im.ImNotifyConst;
import com.yy.im.R;
import com.yy.im.floatnotice.FloatNoticeView;
import com.yy.im.listener.IdListChangeListener;
import com.yy.im.viewmodel.FriendListViewModel;

import org.junit.Test;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The toasts' queue, the switch that stops them, the sender's invite side, and the float notice. */
public class ToastQueueTest extends NotifyToastTestBase {
    /**
     * Room r6 is fixed. Only the sender changes, so a uid with no seeded profile can be tried.
     */
    private void voiceRoomInvite(long from) {
        Bundle b = new Bundle();
        b.putLong("fromUid", from);
        b.putString("roomId", "r6");
        send(BaseMsgDef.VOICE_ROOM_INVITE_TOAST, b);
    }

    private void quiz(String text) {
        Bundle b = new Bundle();
        b.putLong("uid", PEER);
        b.putString("text", text);
        send(ImBaseMsgDef.QUIZ_REGISTER_SUCCESS_TOAST, b);
    }

    @Test
    public void aLowerPriorityToastWaitsUntilTheOneOnShowIsDismissed() {
        // The invite comes first and takes the screen. The quiz toast sent right after must not
        // appear alongside it.
        voiceRoomInvite(PEER);
        quiz("Quiz starts at 8");
        assertEquals(1, shown(MessageToastView.class).size());
        assertEquals("You are invited to a room", text(toast(), CONTENT));

        // After five seconds the invite is gone, but the quiz toast shows only once another second
        // has passed, six seconds in all.
        advance(5000);
        assertNull(toast());
        advance(1000);
        assertEquals("Quiz starts at 8", text(toast(), CONTENT));
    }

    @Test
    public void aToastWhoseSendersProfileCannotBeFetchedGivesWayToTheNext() {
        // With no HTTP transport, the profile of uid 99999, which has no local entry, cannot be
        // fetched. The invite is then dropped and the quiz shows at once.
        HttpUtil.setTransport(null);
        voiceRoomInvite(99999);
        quiz("Quiz starts at 8");
        assertEquals("Quiz starts at 8", text(toast(), CONTENT));
    }

    @Test
    public void disablingStopsToastsFor20Seconds() {
        // After the disable message, a toast sent straight away never shows. One sent 20 seconds
        // later does.
        send(BaseMsgDef.MSG_DISABLE_SHOW_NOTIFY_TOAST, null);
        quiz("Not now");
        assertNull(toast());

        advance(20000);
        quiz("Now");
        assertEquals("Now", text(toast(), CONTENT));
    }

    @Test
    public void theSendersInviteSideStylesTheToast() throws Exception {
        List<Object> requests = new ArrayList<>();
        // The quiz toast asks for the sender's relation through this notification, and it is asked
        // exactly once.
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.notifIdThirteenth,
                n -> requests.add(n.extObj));
        quiz("Quiz starts at 8");
        assertEquals(1, requests.size());

        // The friend list answers the relation request: the sender invited the user.
        Field ref = FriendListViewModel.UidRequest.class.getDeclaredField("listenerRef");
        ref.setAccessible(true);
        IdListChangeListener listener = ((WeakReference<IdListChangeListener>) ref.get(requests.get(0))).get();
        // Answers with the peer's uid and relation type 1, after which the toast must show the
        // "Inviter" tag.
        listener.onIdsAndTypesChanged(Collections.singletonList(PEER), Collections.singletonList(1));
        settle();
        assertEquals("Inviter", text(toast(), R.id.tv_toast_invite_tag));
    }

    @Test
    public void aFloatNoticeShowsChangesAndHides() {
        // The same id "n1" is used to update and hide the notice, so the later messages act on
        // this view.
        FloatNoticeInfo notice = new FloatNoticeInfo("n1", "Live now", "Peer started a room", "file:///n1.png");
        send(ImBaseMsgDef.MSG_SHOW_FLOAT_NOTICE, notice);
        FloatNoticeView view = shown(FloatNoticeView.class).get(0);
        assertEquals("Live now", text(view, R.id.tv_float_notice_title));
        assertTrue(imageUrls(view).contains("file:///n1.png"));

        send(ImBaseMsgDef.MSG_UPDATE_FLOAT_NOTICE, new FloatNoticeInfo("n1", "Live now", "12 people are in", "file:///n1.png"));
        // The update changes the content of the view already shown, rather than adding a new
        // notice.
        assertEquals("12 people are in", text(view, R.id.tv_float_notice_content));

        send(ImBaseMsgDef.MSG_HIDE_FLOAT_NOTICE, "n1");
        assertTrue(shown(FloatNoticeView.class).isEmpty());
    }
}
