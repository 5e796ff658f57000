/*
 * Drives LocalPushController with an IM common push config and reads the notifications posted to
 * the shadow NotificationManager. pushWith() builds the config in code, sets the register time to
 * now and the foreground flag, then starts a controller and settles. One test instead sends the
 * app to the background by stopping the activity and loads the config as JSON. After each test the
 * config and the foreground flag are cleared, because both are held on classes rather than on the
 * test instance.
 */
package com.yy.im.localpush;

import android.app.NotificationManager;
import android.content.Context;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.unifyconfig.BssCode;
import com.yy.appbase.unifyconfig.UnifyConfig;
import com.yy.appbase.unifyconfig.config.ImCommonPushConfig;
import com.yy.base.env.RuntimeContext;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.im.ImTestBase;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A local push in the background posts a notification of its link's type; in the foreground none. */
public class LocalPushTest extends ImTestBase {
    @After
    public void clear() {
        UnifyConfig.putConfigData(BssCode.IM_COMMON_PUSH, null);
        RuntimeContext.sIsForeground = false;
    }

    /**
     * Makes one content per link, with ids from 1 (two links give ids 1 and 2), "Title i" and
     * "Text i", the same AB key and value, and one default condition each. The posted
     * notifications are returned.
     */
    private List<android.app.Notification> pushWith(boolean foreground, String... links) {
        ImCommonPushConfig config = new ImCommonPushConfig();
        for (int i = 0; i < links.length; i++) {
            ImCommonPushConfig.ImCommonPushContent content = new ImCommonPushConfig.ImCommonPushContent();
            content.id = i + 1;
            content.title = "Title " + i;
            content.text = "Text " + i;
            content.jumpUrl = links[i];
            content.mABKey = "im_push";
            content.mABValue = "A";
            content.mConditionList.add(new ImCommonPushConfig.ImCommonPushCondition());
            config.getCommonPushContentList().add(content);
        }
        UnifyConfig.putConfigData(BssCode.IM_COMMON_PUSH, config);
        AccountUtil.setRegisterTime(System.currentTimeMillis());
        RuntimeContext.sIsForeground = foreground;

        // The controller is built with null. settle() lets the work started by start() post its
        // notifications.
        new LocalPushController(null).start();
        settle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void inTheBackgroundEachPushPostsANotificationOfItsLinksType() {
        List<android.app.Notification> posted = pushWith(false, "app://game?gameId=g1", "https://example.org/event");
        assertEquals(2, posted.size());
        // The push types are sorted because the test does not rely on the order of the
        // notifications. The game link and the web link give 5 and 15 between them.
        int[] types = {posted.get(0).extras.getInt(LocalPushNotifier.EXTRA_PUSH_TYPE),
                posted.get(1).extras.getInt(LocalPushNotifier.EXTRA_PUSH_TYPE)};
        java.util.Arrays.sort(types);
        assertEquals("[5, 15]", java.util.Arrays.toString(types));
        assertTrue(posted.get(0).extras.getString(android.app.Notification.EXTRA_TITLE).startsWith("Title "));
    }

    @Test
    public void leavingTheAppPutsItInTheBackgroundWhereTheServersConfigPostsItsPush() {
        List<Object> changes = new ArrayList<>();
        // Records the extObj of every foreground change. Stopping the activity must produce
        // exactly one change, to false.
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_FOREGROUND_CHANGE, n -> changes.add(n.extObj));
        assertTrue(RuntimeContext.sIsForeground);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        assertEquals(List.of(false), changes);

        // A JSON config with one content and a registerDay condition of 1. The posted title "Cup"
        // shows the JSON was parsed and used after the app went to the background.
        UnifyConfig.putConfigJson(BssCode.IM_COMMON_PUSH, "{\"commonPushContentList\":[{\"id\":1,\"title\":\"Cup\","
                + "\"text\":\"Play\",\"jumpUrl\":\"https://example.org/cup\",\"mABKey\":\"k\",\"mABValue\":\"A\","
                + "\"mConditionList\":[{\"registerDay\":1}]}]}");
        new LocalPushController(null).start();
        settle();
        List<android.app.Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("Cup", posted.get(0).extras.getString(android.app.Notification.EXTRA_TITLE));
    }

    @Test
    public void inTheForegroundNoNotificationIsPosted() {
        // With the foreground flag set, the same push posts nothing.
        assertTrue(pushWith(true, "app://game?gameId=g1").isEmpty());
    }
}
