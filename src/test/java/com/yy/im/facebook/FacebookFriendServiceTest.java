/*
 * Checks the Facebook friend service through the service manager: a factory builds
 * FacebookFriendService, and the backend holds two users carrying Facebook ids f1 and f2. Each
 * test signs in to Facebook, or does not, before it asks for a list. Every callback writes into
 * the shared answers list in the order it arrives. settle() runs after each request so that the
 * asynchronous answers are already in answers when the assertions read it.
 */
package com.yy.im.facebook;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.hiyo.im.base.IFBService;
import com.yy.hiyo.im.base.OnGetFbFriendListCallBack;
import com.yy.hiyo.im.base.OnGetFbFriendWithoutContactCallback;
import com.yy.hiyo.relation.base.friend.IFriendServices;
import com.yy.im.ImTestBase;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import signin.SignIn;

import static org.junit.Assert.assertEquals;

/** IFBService, registered as ImModuleLoader does, over the Facebook sign-in stand-in. */
public class FacebookFriendServiceTest extends ImTestBase {
    /**
     * One sink for every callback: a success adds a uid list or a string, and an error adds only
     * the code. One equality check therefore covers both the order and the kind of each answer.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void registerAsTheLoaderDoes() {
        ServiceManagerProxy.getServiceManager().setService(IFBService.class, (env, sm) -> new FacebookFriendService(env));
        // The sign-in below names f1 and f2, so these two backend users are the only ones the
        // expected results can contain.
        backend.friendFinder.addUser(40001, "Fay").facebookId = "f1";
        backend.friendFinder.addUser(40002, "Gus").facebookId = "f2";
    }

    /**
     * Keeps the order of the users, so the assertions compare order as well as membership.
     */
    private static List<Long> uids(List<UserInfoBean> users) {
        List<Long> uids = new ArrayList<>();
        for (UserInfoBean user : users) {
            uids.add(user.getUid());
        }
        return uids;
    }

    /**
     * Shared by both tests. On success it records the uids of the users and ignores the second
     * uids argument.
     */
    private final OnGetFbFriendListCallBack listAnswer = new OnGetFbFriendListCallBack() {
        @Override
        public void onGetFbFriendSuccess(List<UserInfoBean> users, List<Long> uids) {
            answers.add(uids(users));
        }

        @Override
        public void onError(int errCode, String message) {
            answers.add(errCode);
        }
    };

    @Test
    public void listsTheFacebookFriendsWhoUseTheAppWithAndWithoutThoseAlreadyFriends() {
        // Hal has no account of the app.
        SignIn.FACEBOOK.signIn("me-fb", "f1", "Fay", "f2", "Gus", "f3", "Hal");
        SignIn.FACEBOOK.authorized = true;
        // Gus (40002) becomes an existing friend. The plain list below still includes him, while
        // the without-contacts call reports him separately.
        service(IFriendServices.class).addNewFriendUid(40002);

        service(IFBService.class).getFBFriendList(listAnswer);
        settle();
        // Hal (f3) has no backend user, so only 40001 and 40002 come back, in sign-in order. 40002
        // is there although he is already a friend.
        assertEquals(Collections.singletonList(Arrays.asList(40001L, 40002L)), answers);

        answers.clear();
        // This callback answers twice: first with the uids of existing friends, then with the
        // Facebook friends minus those. Both its users and its uids hold only 40001.
        service(IFBService.class).getFBFriendListWithoutContacts(new OnGetFbFriendWithoutContactCallback() {
            @Override
            public void onGetFriendListUids(List<Long> uids) {
                answers.add("friends " + uids);
            }

            @Override
            public void onGetFbFriendSuccess(List<UserInfoBean> users, List<Long> uids) {
                answers.add(uids(users) + " " + uids);
            }

            @Override
            public void onError(int errCode, String message) {
                answers.add(errCode);
            }
        });
        settle();
        assertEquals(Arrays.asList("friends [40002]", "[40001] [40001]"), answers);
    }

    @Test
    public void withoutASignInTheListIsAnError() {
        // This test signs nothing in, so the request ends in onError with code 101 and no list.
        service(IFBService.class).getFBFriendList(listAnswer);
        settle();
        assertEquals(Collections.singletonList(101), answers);
    }
}
