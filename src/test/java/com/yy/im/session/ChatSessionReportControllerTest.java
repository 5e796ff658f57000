/*
 * Checks the session report controller, registered with two report message ids and the ten-second
 * startup notification as the module loader would. Building the session list is expected to make
 * it save a report file named from the user's uid. Ten seconds later it logs the unread-left event
 * per session and deletes the file. Five seconds after that it logs the unread-type event. Results
 * are read from the statistics log and from the file's presence.
 */
package com.yy.im.session;

import com.yy.appbase.service.IControllerRegistryService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.im.Utils;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.report.ChatSessionReportController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The session report controller: on its messages it saves what the session list left unread, and
 * reports it ten seconds after the next start.
 */
public class ChatSessionReportControllerTest extends SessionTestBase {

    @Before
    public void registerTheControllerAsTheLoaderDoes() {
        int[] defaultMessages = new int[]{
                ChatMessageDef.reportMsgIdFirst,
                ChatMessageDef.reportMsgIdSecond,
        };
        int[] defaultNotifies = new int[]{
                NotificationDef.N_STARTUP_FINISHED_AFTER_10_SECONDS
        };
        IControllerRegistryService registryService = ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, defaultNotifies, ChatSessionReportController.class, ChatSessionReportController::new);
    }

    private File reportFile() {
        // The file lives in the external cache if there is one, otherwise in the internal cache.
        // Its name is the uid's digits reversed followed by a fixed suffix, so a uid of 123 gives
        // "321" plus that suffix.
        File cache = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        return new File(cache, new StringBuilder(String.valueOf(me)).reverse() + "7891tada");
    }

    private boolean reported(String functionId, String value) {
        // Scans only logs under the HiidoStatis tag and needs both strings in the same entry.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HiidoStatis")) {
            if (item.msg.contains(functionId) && item.msg.contains(value)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theUnreadLeftIsSavedOnTheControllersMessageAndReportedAfterTheStart() {
        follow(FRIEND);
        store(text(FRIEND, "hi", 1000, false), text(FRIEND, "hi again", 2000, false));
        // Building the list is what makes the controller save the friend's two unread messages to
        // the file.
        module();

        assertTrue(reportFile().exists());
        // Nothing is reported before the ten-second startup notification.
        assertFalse(reported("session_unread_left", Utils.getSessionId(me, FRIEND)));
        advance(10000);
        assertTrue(reported("session_unread_left", "session_id=" + Utils.getSessionId(me, FRIEND)));
        // Reporting consumes the file.
        assertFalse(reportFile().exists());
        advance(5000);
        assertTrue(reported("session_unread_type", "session_type=0"));
    }
}
