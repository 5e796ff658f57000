/*
 * Checks the relations and profiles that the session rows take from a fake backend, whose friend
 * finder holds nicknames and whose relation store holds follows. The tests sign in a fresh user,
 * follow a stranger, or query a list of profiles. They then check the local relation cache, how
 * the rows are split between the main list and the strangers, and the profile callback's answer.
 */
package com.yy.im.session;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.callback.OnProfileListCallback;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.relation.base.IRelationService;

import net.ihago.room.srv.follow.EPath;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The relations and profiles the session rows take from the backend. */
public class RelationsAndProfilesTest extends SessionTestBase {

    @Test
    public void atSignInTheFollowsAndProfilesComeFromTheBackendAndFileTheRows() {
        // A new uid is used so the follows and profiles cannot come from a local cache, only from
        // the backend after the account change.
        long user = me + 1000;
        backend.friendFinder.addUser(FRIEND, "Ann");
        backend.friendFinder.addUser(STRANGER, "Cid");
        backend.relation.follow(user, FRIEND, EPath.PATH_OTHER);
        AccountUtil.setUid(user);
        me = user;
        store(text(FRIEND, "hi", 1000, false), text(STRANGER, "hey", 2000, false));
        // The notification carries the previous uid, and is sent before `module()` so the rows are
        // built for the new account.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_LOGIN_ACCOUNT_CHANGED, user - 1000));
        module();
        settle();

        assertTrue(service(IRelationService.class).getRelationLocal(FRIEND).isFollow());
        // Only FRIEND is followed on the backend, so Cid's chat goes behind the Strangers
        // entrance.
        assertEquals(Arrays.asList("Strangers", "Ann"), titles(normal()));
        assertEquals(Arrays.asList("Cid"), titles(data().strangerSessions.getValue()));
        assertEquals("Cid: hey", row("-3").getSummary().toString());
    }

    @Test
    public void followingAStrangerReachesTheBackendAndMovesTheRowToTheMainList() {
        backend.friendFinder.addUser(STRANGER, "Cid");
        store(text(STRANGER, "hey", 2000, false));
        module();
        assertEquals(Arrays.asList("Cid"), titles(data().strangerSessions.getValue()));

        // Following locally must reach the backend's relation store and move Cid's row out of the
        // strangers list.
        follow(STRANGER);
        settle();

        assertTrue(backend.relation.follows(me).contains(STRANGER));
        assertEquals(Arrays.asList("Cid"), titles(normal()));
        assertTrue(data().strangerSessions.getValue().isEmpty());
    }

    @Test
    public void aListOfProfilesIsAnsweredOnceInOrderWithTheUnknownUserAsItsUidAlone() {
        backend.friendFinder.addUser(FRIEND, "Ann");
        List<List<UserInfoBean>> answers = new ArrayList<>();
        service(IUserInfoService.class).getUserInfo(Arrays.asList(STRANGER, FRIEND), new OnProfileListCallback() {
            @Override
            public void onUISuccess(List<UserInfoBean> list) {
                answers.add(list);
            }
        });
        settle();

        // The callback fires once with the profiles in the order asked. STRANGER, unknown to the
        // backend, comes back with its uid but a null nick.
        assertEquals(1, answers.size());
        assertEquals(STRANGER, answers.get(0).get(0).getUid());
        assertNull(answers.get(0).get(0).getNick());
        assertEquals("Ann", answers.get(0).get(1).getNick());
        // Fetching a profile does not mark the user as followed.
        assertFalse(service(IRelationService.class).getRelationLocal(FRIEND).isFollow());
    }
}
