/*
 * Tests that drive the add-friends pages through the message dispatcher, on top of the fresh,
 * signed-in program the base class starts. The set-up registers two services and three controllers
 * keyed by open-message ids, grants contacts access and seeds the fake backend with two users and
 * a contacts upload. Each test sends an open message, settles the loopers, then reads the current
 * window. Helpers gather visible TextViews in tree order and tap by exact text. Assertions check
 * window classes, shown texts, backend uploads, notifications, toasts and dialog buttons.
 */
package com.yy.im.addfriend;

import android.Manifest;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.appbase.kvo.CheckStatus;
import com.yy.appbase.kvo.moduledata.PlatformPermissionModuleData;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.PlatformPermissionModule;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.IMsgHandler;
import com.yy.framework.core.INotify;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.hiyo.im.IAddFriendService;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.base.IFBService;
import com.yy.hiyo.im.base.SuggestFriendData;
import com.yy.hiyo.login.base.IBindThirdPartyAccountCallBack;
import com.yy.hiyo.login.base.IFacebookLoginCallback;
import com.yy.im.ImNotifyConst;
import com.yy.im.ImTestBase;
import com.yy.im.R;
import com.yy.im.addfriend.detail.AddFriendsDetailController;
import com.yy.im.addfriend.detail.AddFriendsDetailWindow;
import com.yy.im.controller.AddFriendsPageController;
import com.yy.hiyo.relation.base.friend.IFriendServices;
import com.yy.im.facebook.FacebookFriendService;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.messagedefs.ChatNotificationDef;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import signin.SignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-friends pages, with their controllers and services registered as ImModuleLoader does. */
public class AddFriendsPagesTest extends ImTestBase {
    @Before
    public void registerAsTheLoaderDoes() {
        // Each service is given as a factory from env; the second lambda argument goes unused.
        ServiceManagerProxy.getServiceManager().setService(IFBService.class, (env, sm) -> new FacebookFriendService(env));
        ServiceManagerProxy.getServiceManager().setService(IAddFriendService.class, (env, sm) -> new AddFriendServiceImpl(env));
        IControllerRegistryService registry = service(IControllerRegistryService.class);
        // Three of this controller's five notification ids are or'ed with the same high bit; the
        // other two are passed as they are.
        registry.registerController(new int[]{ChatMessageDef.OPEN_ADD_FRIENDS_PAGE},
                new int[]{ChatNotificationDef.ADD_FRIENDS_PAGE_NOTIFY, ChatNotificationDef.FRIEND_PAGES_NOTIFY,
                        ChatNotificationDef.ADD_FRIENDS_MASKED_NOTIFY | 0x40000000,
                        ChatNotificationDef.ADD_FRIENDS_MASKED_NOTIFY_SECOND | 0x40000000,
                        NotificationDef.N_FOREGROUND_CHANGE | 0x40000000},
                AddFriendsPageController.class, AddFriendsPageController::new);
        registry.registerController(new int[]{ChatMessageDef.OPEN_NEW_ADD_FRIENDS_PAGE}, new int[]{},
                NewAddFriendsPageController.class, NewAddFriendsPageController::new);
        registry.registerController(new int[]{ChatMessageDef.OPEN_NEW_ADD_FRIENDS_DETAIL}, new int[]{},
                AddFriendsDetailController.class, AddFriendsDetailController::new);
        // Most tests start with contacts readable; the permission test revokes this first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Pia's phone "555" is the one number in me's "contacts" upload below, which lets the
        // contacts detail find her. Rex's facebookId "f9" is the id the Facebook sign-ins return.
        backend.friendFinder.addUser(50001, "Pia").phone = "555";
        backend.friendFinder.addUser(50002, "Rex").facebookId = "f9";
        // Uploads are keyed by source name; the Facebook test later reads the "fb" key.
        backend.friendFinder.uploads(me).put("contacts", new HashSet<>(Collections.singletonList("555")));
    }

    /**
     * A second settle gives work posted during the first round more rounds to finish before the
     * window is read.
     */
    private AbstractWindow open(int message) {
        MsgDispatcher.getInstance().sendMessage(message);
        settle();
        settle();
        return currentWindow();
    }

    /**
     * Unlike the base class's text walk, this checks only each TextView's own visibility and still
     * descends into hidden groups. It also keeps empty texts.
     */
    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Texts come back in depth-first order, which the exact list in the first test relies on.
     */
    private static List<String> allTexts(View view) {
        List<TextView> views = new ArrayList<>();
        collect(view, views);
        List<String> texts = new ArrayList<>();
        for (TextView text : views) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Matches the first TextView in tree order whose text is equal. If that view has no click
     * listener, the click goes to its direct parent only, one level up. Fails with every text
     * under root when nothing matches.
     */
    private void tap(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        for (TextView view : views) {
            if (view.getText().toString().equals(text)) {
                View target = view.hasOnClickListeners() ? view : (View) view.getParent();
                target.performClick();
                settle();
                settle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + allTexts(root));
    }

    @Test
    public void bothEntriesOpenThePageWithItsSourcesAndTheContactsRedPoint() {
        AbstractWindow page = open(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE);
        assertTrue(page instanceof NewAddFriendsWindow);
        // The "1" right after the contacts label is the red point that the test name refers to.
        assertEquals(Arrays.asList(activity.getString(R.string.title_add_friends), activity.getString(R.string.add_friends_contacts),
                "1", activity.getString(R.string.add_friends_facebook), activity.getString(R.string.add_friends_zalo)), allTexts(page));

        // Popping the page first means the second open's current window can only be one pushed by
        // that open.
        activity.getWindowStack().popWindow(false);
        assertTrue(open(ImBaseMsgDef.OPEN_ADD_FRIENDS_PAGE) instanceof NewAddFriendsWindow);
    }

    @Test
    public void theContactsDetailListsWhomTheyFoundAndAddingOneSendsTheRequest() {
        final List<Object> added = new ArrayList<>();
        // Records the uid carried by each IM_ADD_FRIENDS notification. One tap on Add must yield
        // exactly [50001].
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_ADD_FRIENDS, new INotify() {
            @Override
            public void notify(Notification notification) {
                added.add(((SuggestFriendData) notification.extObj).mFriend.getUid());
            }
        });
        tap(open(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE), activity.getString(R.string.add_friends_contacts));
        assertTrue(currentWindow() instanceof AddFriendsDetailWindow);
        assertTrue(allTexts(currentWindow()).contains("Pia"));

        // The first Add button in tree order is Pia's, since she is the only contact found.
        tap(currentWindow(), activity.getString(R.string.friend_add));
        assertEquals(Collections.singletonList(50001L), added);
        List<String> shown = allTexts(currentWindow());
        // The text right after "Pia" is her row's button, which must now read as added.
        assertEquals(activity.getString(R.string.friend_added), shown.get(shown.indexOf("Pia") + 1));
    }

    /** The contacts are asked for when tapped: refused, they stay unauthorised; allowed, they are uploaded and their detail opens. */
    @Test
    public void theContactsAreUploadedWhenTheUserAllowsThemAndStayUnauthorisedWhenRefused() {
        // Denying access and clearing uploads makes the later containsKey check show that the
        // upload came from allowing.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        backend.friendFinder.uploads(me).clear();
        View page = open(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE);
        tap(page, activity.getString(R.string.add_friends_contacts));
        // Refusing fills every result with PERMISSION_DENIED. The page stays, and the module's
        // contact state must be UNAUTH.
        answerPermission(false);
        assertTrue(currentWindow() instanceof NewAddFriendsWindow);
        assertEquals(CheckStatus.UNAUTH, ((PlatformPermissionModuleData) KvoModuleManager
                .getModuleData(PlatformPermissionModule.class)).contactState.permissionState);

        // Tapping the same page again asks again. Allowing grants the permission, and then both
        // the upload and the detail follow.
        tap(page, activity.getString(R.string.add_friends_contacts));
        answerPermission(true);
        assertTrue(backend.friendFinder.uploads(me).containsKey("contacts"));
        assertTrue(currentWindow() instanceof AddFriendsDetailWindow);
    }

    @Test
    public void facebookIsBoundThroughTheSignInThenItsDetailListsTheFriends() {
        View page = open(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE);
        tap(page, activity.getString(R.string.add_friends_facebook));
        // Before any Facebook sign-in, the tap only toasts fb_bind_cancel.
        assertEquals(activity.getString(R.string.fb_bind_cancel), ShadowToast.getTextOfLatestToast());

        // This sign-in returns id "f9" and name "Rex", matching backend user 50002.
        SignIn.FACEBOOK.signIn("me-fb", "f9", "Rex");
        follow(50002);
        // After the sign-in, the first tap binds and uploads {"f9"} under "fb". Only a second tap
        // opens the detail.
        tap(page, activity.getString(R.string.add_friends_facebook));
        assertEquals(Collections.singleton("f9"), backend.friendFinder.uploads(me).get("fb"));
        tap(page, activity.getString(R.string.add_friends_facebook));
        assertTrue(currentWindow() instanceof AddFriendsDetailWindow);
        // Rex's profile comes from the backend; he is followed already.
        List<String> shown = allTexts(currentWindow());
        assertEquals(activity.getString(R.string.friend_added), shown.get(shown.indexOf("Rex") + 1));
    }

    /** The friend list was loaded before (as the chats tab does): the detail still gets it. */
    @Test
    public void theFacebookDetailListsTheFriendsWhenTheFriendListWasLoadedBefore() {
        // Loads the friend list and settles before the page exists, so the detail must still get
        // the friends.
        service(IFriendServices.class).reqFriendList(false);
        settle();
        SignIn.FACEBOOK.signIn("me-fb", "f9", "Rex");
        View page = open(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE);
        // As above, one tap binds and the next opens the detail.
        tap(page, activity.getString(R.string.add_friends_facebook));
        tap(page, activity.getString(R.string.add_friends_facebook));
        assertTrue(allTexts(currentWindow()).contains("Rex"));
    }

    @Test
    public void zaloIsBoundThroughTheSignInThenItsEntryOpensTheDetail() {
        // Zalo signs in with only an account id, and its entry also needs two taps.
        SignIn.ZALO.signIn("me-zalo");
        View page = open(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE);
        tap(page, activity.getString(R.string.add_friends_zalo));
        tap(page, activity.getString(R.string.add_friends_zalo));
        assertTrue(currentWindow() instanceof AddFriendsDetailWindow);
    }

    @Test
    public void aRefusedFacebookSignInOffersToSwitchAccounts() {
        final List<Object> switched = new ArrayList<>();
        // Records msg.obj for each switch-bind message.
        MsgDispatcher.getInstance().registerMessage(BaseMsgDef.MSG_FACEBOOK_SWITCH_BIND, new IMsgHandler() {
            @Override
            public void handleMessage(Message msg) {
                switched.add(msg.obj);
            }

            @Override
            public Object handleMessageSync(Message msg) {
                return null;
            }
        });
        SignIn.FACEBOOK.signIn("me-fb");
        // The error is set after signing in, so the page's Facebook step fails with
        // ERROR_AUTH_EXPIRE and shows a dialog.
        SignIn.FACEBOOK.loginError = IBindThirdPartyAccountCallBack.ERROR_AUTH_EXPIRE;
        tap(open(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE), activity.getString(R.string.add_friends_facebook));

        // Searches only the latest dialog's views for the OK text. Exactly one switch message,
        // carrying an IFacebookLoginCallback, must follow.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.contact_dialog_ok));
        assertEquals(1, switched.size());
        assertTrue(switched.get(0) instanceof IFacebookLoginCallback);
    }
}
