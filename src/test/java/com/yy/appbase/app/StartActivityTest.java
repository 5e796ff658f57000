/*
 * Checks under Robolectric that StartActivity shows the home window and fires its delayed startup
 * notification. It also checks that the controller registry builds a controller lazily and sends
 * later ids to that one instance, and that the window stack shows, hides and detaches windows in
 * order. Probe records each callback in the shared events list, which setUp resets with the build
 * count before starting a fresh activity.
 */
package com.yy.appbase.app;

import android.os.Looper;
import android.os.Message;

import com.yy.appbase.core.DefaultController;
import com.yy.appbase.core.DefaultWindowController;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.Environment;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.framework.core.ui.DefaultWindow;
import com.yy.framework.core.ui.WindowStackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Static because the registry builds Probe through its factory, and the test holds no instance
     * to read from.
     */
    static final List<String> events = new ArrayList<>();
    static int built;
    StartActivity activity;

    /**
     * handleMessageSync answers "answer <what>" without recording, so sync calls show up only in
     * their return value.
     */
    public static class Probe extends DefaultWindowController {
        public Probe(Environment env) {
            super(env);
            built++;
        }

        @Override
        public void handleMessage(Message msg) {
            events.add("msg " + msg.what + " " + msg.obj);
        }

        @Override
        public Object handleMessageSync(Message msg) {
            return "answer " + msg.what;
        }

        @Override
        public void notify(Notification notification) {
            events.add("notify " + notification.id);
        }

        @Override
        public void onWindowShown(AbstractWindow window) {
            events.add("shown " + window.getName());
        }

        @Override
        public void onWindowHidden(AbstractWindow window) {
            events.add("hidden " + window.getName());
        }

        @Override
        public void onWindowDetach(AbstractWindow window) {
            events.add("detach " + window.getName());
        }
    }

    @Before
    public void setUp() {
        events.clear();
        built = 0;
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private IControllerRegistryService registry() {
        return ServiceManagerProxy.getService(IControllerRegistryService.class);
    }

    @Test
    public void startShowsHomeWindowAndBroadcastsStages() {
        int[] heard = new int[1];
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_STARTUP_FINISHED_AFTER_10_SECONDS,
                n -> heard[0]++);
        // Looper time past ten seconds fires the delayed startup notification, and the listener
        // must hear it exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("HomePageNew", activity.getWindowStack().getCurrentWindow().getName());
        assertEquals(1, heard[0]);
    }

    @Test
    public void controllerIsBuiltOnFirstMessageAndGetsEveryLaterId() {
        // Two message ids and one notification id; registering alone builds nothing, as built
        // still being 0 shows.
        registry().registerController(new int[]{9001, 9002}, new int[]{9003}, Probe.class, Probe::new);
        assertEquals(0, built);
        MsgDispatcher.getInstance().sendMessage(9001, "a");
        MsgDispatcher.getInstance().sendMessage(9002, "b");
        // Idling delivers the queued messages before the notifications, which arrive at once, so
        // events keeps that order.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(9003));
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(9003));
        // Four deliveries, one build: the factory ran only for the first message, and the sync
        // call below reaches that same instance.
        assertEquals(1, built);
        assertEquals(List.of("msg 9001 a", "msg 9002 b", "notify 9003", "notify 9003"), events);
        assertEquals("answer 9002", MsgDispatcher.getInstance().sendMessageSync(9002));
    }

    @Test
    public void controllerIsBuiltOnFirstNotification() {
        registry().registerController(null, new int[]{9004}, Probe.class, Probe::new);
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(9004));
        assertEquals(1, built);
        assertEquals(List.of("notify 9004"), events);
    }

    @Test
    public void flaggedNotificationDoesNotBuildButReachesABuiltController() {
        // FLAG_NO_CREATE is or-ed into the notification id. The first 9006 finds no controller and
        // is dropped without building one, the sync message 9005 builds it, and the second 9006 is
        // the only one recorded.
        registry().registerController(new int[]{9005}, new int[]{9006 | IControllerRegistryService.FLAG_NO_CREATE},
                Probe.class, Probe::new);
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(9006));
        assertEquals(0, built);
        assertEquals("answer 9005", MsgDispatcher.getInstance().sendMessageSync(9005));
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(9006));
        assertEquals(List.of("notify 9006"), events);
    }

    @Test
    public void windowStackShowsTopAndBackPopsToTheOneBelow() {
        WindowStackManager stack = activity.getWindowStack();
        // Probe is built directly here, so the registry plays no part; both windows share it and
        // report to events.
        Probe probe = new Probe(new Environment(activity, stack));
        stack.pushWindow(new DefaultWindow(activity, probe, "A"), true);
        stack.pushWindow(new DefaultWindow(activity, probe, "B"), true);
        assertTrue(activity.getWindowStack().onBackPressed());
        assertEquals("A", stack.getCurrentWindow().getName());
        stack.popWindow(true);
        stack.popWindow(true);
        assertEquals("HomePageNew", stack.getCurrentWindow().getName());
        // Pushing B hides A before showing B, and back hides and detaches B, then shows A. Popping
        // A hides and detaches it, leaving the home window at the bottom.
        assertEquals(List.of("shown A", "hidden A", "shown B", "hidden B", "detach B", "shown A",
                "hidden A", "detach A"), events);
    }
}
