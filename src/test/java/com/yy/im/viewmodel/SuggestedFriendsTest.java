/*
 * Loads suggested friends from the stubbed friend finder through SuggestedFriendViewModel and
 * checks who is offered. It then follows one suggestion through the IM_ADD_FRIENDS notification,
 * which the ChatSessionViewModel created alongside handles.
 */
package com.yy.im.viewmodel;

import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.base.SuggestFriendData;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.im.ImNotifyConst;
import com.yy.im.ImTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The suggested friends (GetSuggestFriendsReq) and adding one (IM_ADD_FRIENDS). */
public class SuggestedFriendsTest extends ImTestBase {

    @Test
    public void suggestsWhomTheUserDoesNotFollowAndAddingOneFollows() {
        backend.friendFinder.addUser(60001, "Sam");
        backend.friendFinder.addUser(60002, "Tia");
        // Tia is already followed, so only Sam should be suggested.
        backend.relation.follows(me).add(60002L);
        SuggestedFriendViewModel suggested = BizViewModel.create(activity, SuggestedFriendViewModel.class,
                com.yy.appbase.service.ServiceManagerProxy.getServiceManager(), null);
        // The chats tab's view model adds the friends the rows ask for.
        BizViewModel.create(activity, ChatSessionViewModel.class, com.yy.appbase.service.ServiceManagerProxy.getServiceManager(), null);

        suggested.loadSuggestedFriends();
        settle();
        List<SuggestFriendData> list = suggested.getSuggestedFriendDatas().getValue();
        List<String> nicks = new ArrayList<>();
        for (SuggestFriendData data : list) {
            nicks.add(data.mFriend.getNick());
        }
        assertEquals(Collections.singletonList("Sam"), nicks);

        // The first suggestion, Sam, is posted as the notification's data. Afterwards the local
        // relation for 60001 must show a follow.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.IM_ADD_FRIENDS, list.get(0)));
        settle();
        assertTrue(service(IRelationService.class).getRelationLocal(60001).isFollow());
    }
}
