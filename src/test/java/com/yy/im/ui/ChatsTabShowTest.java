package com.yy.im.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.yy.appbase.kvo.CheckStatus;
import com.yy.appbase.kvo.moduledata.PlatformPermissionModuleData;
import com.yy.appbase.kvomodule.IKvoModule;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.kvomodule.module.PlatformPermissionModule;
import com.yy.base.event.kvo.KvoSource;
import com.yy.hiyo.login.base.IBindThirdPartyAccountCallBack;
import com.yy.im.R;
import com.yy.im.ui.window.ChatSessionPageWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Showing the chats tab. */
public class ChatsTabShowTest extends ChatsTabTestBase {

    /**
     * storeChats returns Ann's last message, so the pinned row is Ann's.
     */
    @Test
    public void theTabListsOneRowPerSessionStickyFirstThenNewestWithTheirUnread() {
        // Ann's chat was pinned in an earlier run.
        pin(storeChats());

        ChatSessionPageWindow page = showTab();

        // Bob's row shows its last message, two, and the badge 2 for its two unread messages.
        // Ann's chat is all read, so no 0 badge is drawn.
        assertEquals(List.of("Strangers", "Ann", "Bob"), titles(rowsIn(page)));
        List<String> bob = texts(rowView(page, "Bob"));
        assertTrue(bob.toString(), bob.contains("two"));
        assertTrue(bob.toString(), bob.contains("2"));
        assertFalse(texts(rowView(page, "Ann")).contains("0"));
        assertEquals("see you", ((TextView) rowView(page, "Ann").findViewById(R.id.tv_session_summary)).getText().toString());
    }

    @Test
    public void theLoadingOverlayGoesOnceTheModuleHasLoadedItsSessions() {
        storeChats();
        // The clock is not advanced here, so the overlay must be hidden by the module's own
        // end-of-loading word.
        ChatSessionPageWindow page = showTabLoading();

        assertEquals(View.GONE, page.findViewById(R.id.chat_status_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.chat_ll_content).getVisibility());
    }

    @Test
    public void withoutWordFromTheModuleTheLoadingOverlayGoesAfterTwoSeconds() {
        storeChats();
        // The module loaded before the tab first shows: no end of loading comes for the tab.
        KvoModuleManager.getModule(ImModule.class);
        settle();
        ChatSessionPageWindow page = showTabLoading();

        assertEquals(View.VISIBLE, page.findViewById(R.id.chat_status_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.chat_ll_content).getVisibility());

        // Two seconds is the fallback: once it passes, the overlay hides and the content shows
        // even though no word came.
        advance(2000);
        assertEquals(View.GONE, page.findViewById(R.id.chat_status_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.chat_ll_content).getVisibility());
    }

    /**
     * The tip needs both notifications off and some unread, which storeChats supplies through
     * Bob's and Cid's messages. Tapping open must start the system's per-app notification settings
     * and dismiss the tip.
     */
    @Test
    public void theNotificationTipShowsWhenNotificationsAreOffAndThereIsUnread() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        storeChats();

        ChatSessionPageWindow page = showTab();
        String tip = page.getContext().getString(R.string.tips_im_notification_permission);
        assertTrue(texts(page).contains(tip));

        page.findViewById(R.id.iv_open).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
        assertFalse(texts(page).contains(tip));
    }

    @Test
    public void noNotificationTipWithoutUnread() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        follow(FRIEND);
        nick(FRIEND, "Ann");
        // The last argument marks the message read, so there is no unread and no tip even with
        // notifications off.
        store(FRIEND, "see you", 1000, true);

        ChatSessionPageWindow page = showTab();

        assertEquals(List.of("Ann"), titles(rowsIn(page)));
        assertFalse(texts(page).contains(page.getContext().getString(R.string.tips_im_notification_permission)));
    }

    @Test
    public void withNoChatsTheHeaderOffersTheContactsUntilTheyAreAllowed() {
        ChatSessionPageWindow page = showTab();
        answerPermission(false); // the tab's request for the location
        List<String> shown = texts(page);
        assertTrue(shown.toString(), shown.contains(page.getContext().getString(R.string.chat_contact_tips1)));
        assertTrue(shown.contains(page.getContext().getString(R.string.btn_tips_find_contacts)));

        // The user allows the contacts when the system asks.
        page.findViewById(R.id.tv_func).performClick();
        // Once contacts are allowed, the header switches from the find-contacts offer to playing
        // with friends and adding friends.
        answerPermission(true);
        layout();
        shown = texts(page);
        assertTrue(shown.toString(), shown.contains(page.getContext().getString(R.string.play_with_friends)));
        assertTrue(shown.contains(page.getContext().getString(R.string.btn_tips_add_friends)));
    }

    @Test
    public void withChatsTheHeaderShowsTheContactsTipUntilClosed() {
        storeChats();
        ChatSessionPageWindow page = showTab();
        String tip = page.getContext().getString(R.string.chat_contact_tips2);
        assertTrue(texts(page).toString(), texts(page).contains(tip));

        page.findViewById(R.id.iv_tips_close).performClick();
        settle();
        assertFalse(texts(page).contains(tip));
    }

    @Test
    public void aBoundZaloAccountTurnsTheEmptyTabToPlayingWithFriends() {
        // zaloBound is set before the tab shows, so the tab's zalo check reports AUTH and the
        // empty tab offers playing with friends.
        Platforms platforms = new Platforms();
        platforms.zaloBound = true;
        KvoModuleManager.registerModule(PlatformPermissionModule.class, () -> platforms);

        ChatSessionPageWindow page = showTab();
        assertTrue(texts(page).contains(page.getContext().getString(R.string.play_with_friends)));

        // The account is unbound elsewhere.
        platforms.data.zaloState.setValue("permissionState", CheckStatus.UNAUTH);
        settle();
        layout();
        assertTrue(texts(page).contains(page.getContext().getString(R.string.chat_contact_tips1)));
    }

    /**
     * The accounts module as the app's sign-in part would give it: a check finds the accounts as
     * the test binds them.
     */
    static class Platforms implements PlatformPermissionModule, IKvoModule {
        /**
         * The single state object that is returned by getModuleData and written by every method
         * below.
         */
        final PlatformPermissionModuleData data = new PlatformPermissionModuleData();
        /**
         * Read only by zaloPermission and set only by bindZalo or the test.
         */
        boolean zaloBound;

        @Override
        public void bindZalo(IBindThirdPartyAccountCallBack callBack) {
            zaloBound = true;
            data.zaloState.setValue("permissionState", CheckStatus.AUTH);
            callBack.onSuccess();
        }

        @Override
        public void facebookPermission(int permissionState) {
            // Reports Facebook as unauthorised whatever state is passed.
            data.facebookState.setValue("permissionState", CheckStatus.UNAUTH);
        }

        @Override
        public void zaloPermission(int permissionState) {
            // Answers a check from zaloBound and ignores the state passed in.
            data.zaloState.setValue("permissionState", zaloBound ? CheckStatus.AUTH : CheckStatus.UNAUTH);
        }

        @Override
        public KvoSource getModuleData() {
            return data;
        }
    }
}
