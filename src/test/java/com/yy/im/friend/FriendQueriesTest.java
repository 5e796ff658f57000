/*
 * Checks the friend queries that go through MsgDispatcher against the friends the test backend
 * holds. REQUEST_UID_STATUS is sent asynchronously with a UidRequest that pairs a listener with
 * uids, and each answer is recorded as a string once settle() has run. GET_FRIEND_INFOS and
 * GET_FRIEND_UIDS are synchronous and return observable lists, which are read only after settle().
 * One test sends the three-second startup notification and registers a friend-list listener, then
 * checks both the uid query and what the listener heard.
 */
package com.yy.im.friend;

import android.os.Message;

import androidx.databinding.ObservableList;

import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.relation.base.friend.data.FriendInfo;
import com.yy.im.ImNotifyConst;
import com.yy.im.listener.IdListChangeListener;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.viewmodel.FriendListViewModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * REQUEST_UID_STATUS answers which uids are friends (once the friends are known);
 * GET_FRIEND_INFOS and GET_FRIEND_UIDS return the friends.
 */
public class FriendQueriesTest extends FriendListTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void theFriendQueriesAnswerFromTheFriendsTheServerKeeps() {
        befriend(ANN, "Ann");
        // Bob is only followed one way, so the expected answer marks him 0, while Ann, who is
        // befriended, gets 1.
        backend.relation.follow(me, BOB, null);
        List<String> answers = new ArrayList<>();
        IdListChangeListener listener = new IdListChangeListener() {
            @Override
            public void onIdsAndTypesChanged(List<Long> ids, List<Integer> types) {
                // The two callbacks record with different separators, "=" here and ":" below, so
                // each assertion also shows which callback fired.
                answers.add(ids + "=" + types);
            }

            @Override
            public void onIdsChangedWithType(List<Long> ids, int type) {
                answers.add(ids + ":" + type);
            }
        };
        // This is an asynchronous send, so nothing is answered until settle() runs.
        MsgDispatcher.getInstance().sendMessage(Message.obtain(null, ChatMessageDef.REQUEST_UID_STATUS,
                new FriendListViewModel.UidRequest(listener, List.of(ANN, BOB))));
        settle();
        // There is a single answer through onIdsAndTypesChanged, with the types in request order.
        // For the request [ANN, BOB] that is "[ANN, BOB]=[1, 0]".
        assertEquals(List.of("[" + ANN + ", " + BOB + "]=[1, 0]"), answers);

        // The sync results come back as Object, which is why the test suppresses the unchecked
        // casts.
        ObservableList<FriendInfo> infos = (ObservableList<FriendInfo>) MsgDispatcher.getInstance()
                .sendMessageSync(ChatMessageDef.GET_FRIEND_INFOS);
        ObservableList<Long> uids = (ObservableList<Long>) MsgDispatcher.getInstance()
                .sendMessageSync(ChatMessageDef.GET_FRIEND_UIDS);
        // The lists are checked only after settle(), so entries that fill in after the sync call
        // returns still count.
        settle();
        assertEquals(List.of(ANN), uids);
        assertEquals(1, infos.size());
        assertEquals("Ann", infos.get(0).getNick());
    }

    @Test
    public void theStartsThreeSecondStageLoadsTheFriendsForTheirUids() {
        befriend(ANN, "Ann");
        List<List<Long>> told = new ArrayList<>();
        // Each uid list is copied, so later changes to the passed list do not alter what was
        // recorded.
        FriendListViewModel.FriendListListener listener = uids -> told.add(new ArrayList<>(uids));
        // The startup notification comes before the listener registers, yet the assertion below
        // expects the listener to hear Ann's uid.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS));
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.REGISTER_FRIEND_LIST_OBS, listener));
        settle();
        assertEquals(List.of(ANN), MsgDispatcher.getInstance().sendMessageSync(ChatMessageDef.GET_FRIEND_UIDS));
        // The whole record is used as the failure message, so a failure shows every call the
        // listener got.
        assertTrue(told.toString(), told.contains(List.of(ANN)));
    }

    @Test
    public void anEmptyRequestIsAnsweredAtOnceAndWithoutFriendsEveryUidIsAStranger() {
        List<String> answers = new ArrayList<>();
        IdListChangeListener listener = new IdListChangeListener() {
            @Override
            public void onIdsAndTypesChanged(List<Long> ids, List<Integer> types) {
                answers.add(ids + "=" + types);
            }

            @Override
            public void onIdsChangedWithType(List<Long> ids, int type) {
                answers.add(ids + ":" + type);
            }
        };
        // An empty request is expected to be answered through onIdsChangedWithType as "[]:1".
        MsgDispatcher.getInstance().sendMessage(Message.obtain(null, ChatMessageDef.REQUEST_UID_STATUS,
                new FriendListViewModel.UidRequest(listener, new ArrayList<>())));
        // With no friends stored, the lone uid CID is expected back as type 0, giving "[CID]=[0]".
        MsgDispatcher.getInstance().sendMessage(Message.obtain(null, ChatMessageDef.REQUEST_UID_STATUS,
                new FriendListViewModel.UidRequest(listener, List.of(CID))));
        settle();
        assertEquals(List.of("[]:1", "[" + CID + "]=[0]"), answers);
        assertTrue(((List<?>) MsgDispatcher.getInstance().sendMessageSync(ChatMessageDef.GET_FRIEND_UIDS)).isEmpty());
    }
}
