/*
 * Checks who has seen me over the chats tab set up by VisitorsTestBase: visits are made at the
 * backend, and fetching, storing, counting and listing follow from the start's ten-second stage
 * and from each visit notice. The growth business config can hide the entrance or blacklist the
 * user, and then nothing is fetched or stored. The list window, reached through
 * OPEN_WHO_HAS_SEEN_ME_LIST or OPEN_NEW_MY_VISITORS_LIST, shows visitors newest first with times
 * from WhoHasSeenMeWindow.visitTime, and a tap posts the visitor's profile.
 */
package com.yy.im.module.whohasseenme;

import android.view.View;
import android.widget.ListView;

import com.yy.appbase.unifyconfig.BssCode;
import com.yy.appbase.unifyconfig.UnifyConfig;
import com.yy.appbase.unifyconfig.config.GrowthBusinessConfig;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.user.base.profilesource.ProfileReportBean;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.ui.window.ChatSessionPageWindow;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each test reads results through stored(), the entrance row's texts and the current window.
 */
public class WhoHasSeenMeTest extends VisitorsTestBase {
    /**
     * The text by which rowView finds the entrance row on the chats tab.
     */
    private static final String ROW = "Who has seen me";

    /**
     * Expected times are formatted by the window's own visitTime, so the checks hold whatever that
     * format is.
     */
    private static String time(long t) {
        return WhoHasSeenMeWindow.Companion.visitTime(t);
    }

    @Test
    public void tenSecondsAfterTheStartTheVisitsAreFetchedCountedAndAVisitNotifyFetchesAgain() {
        visit(ANN, "Ann", T);
        visit(BOB, "Bob", T + 60);
        ChatSessionPageWindow page = showTab();
        // Before the ten-second stage nothing has been fetched, though two visits already exist at
        // the backend.
        assertTrue(stored().isEmpty());

        tenSecondsOn();
        layout();
        assertEquals(2, stored().size());
        // The fetched visits are stored and the row shows their count, 2.
        assertTrue(texts(rowView(page, ROW)).contains("2"));

        // A visit after the stage arrives as a notice that fetches again: 3 rows and a count of 3.
        visit(CID, "Cid", T + 120);
        layout();
        assertEquals(3, stored().size());
        assertTrue(texts(rowView(page, ROW)).contains("3"));
    }

    /** The row's time is asked synchronously: the newest visit's time. */
    @Test
    public void theEntranceTimeIsTheNewestVisitsTime() {
        visit(ANN, "Ann", T);
        visit(BOB, "Bob", T + 60);
        showTab();
        tenSecondsOn();
        // The synchronous answer is T + 60, Bob's visit, the newer of the two, in seconds.
        assertEquals(T + 60, MsgDispatcher.getInstance().sendMessageSync(ChatMessageDef.GET_WHO_HAS_SEEN_ENTRANCE_TIME));
    }

    @Test
    public void theSwitchedOffEntranceFetchesNothing() {
        GrowthBusinessConfig config = new GrowthBusinessConfig();
        // With hideEntrance set, neither the ten-second stage nor a later visit fetches anything.
        config.data.whoHasSeenMe.hideEntrance = true;
        UnifyConfig.putConfigData(BssCode.GROWTH_BUSINESS, config);
        visit(ANN, "Ann", T);

        tenSecondsOn();
        visit(BOB, "Bob", T + 60);

        assertTrue(stored().isEmpty());
    }

    @Test
    public void aBlacklistedUserGetsNoFetchAndNoList() {
        GrowthBusinessConfig config = new GrowthBusinessConfig();
        // Blacklisting this user's own uid stops the fetch and also keeps the list window from
        // opening.
        config.data.whoHasSeenMe.blacklist.add(me);
        UnifyConfig.putConfigData(BssCode.GROWTH_BUSINESS, config);
        visit(ANN, "Ann", T);
        tenSecondsOn();

        MsgDispatcher.getInstance().sendMessage(BaseMsgDef.OPEN_WHO_HAS_SEEN_ME_LIST);
        settle();

        assertTrue(stored().isEmpty());
        assertFalse(currentWindow() instanceof WhoHasSeenMeWindow);
    }

    @Test
    public void theListShowsTheVisitorsNewestFirstWithTheirTimesAndATapOpensTheProfile() {
        List<ProfileReportBean> opened = new ArrayList<>();
        // The profile opener is caught through the global notification center, keeping each
        // ProfileReportBean posted.
        NotificationCenter.getGlobalInstance().register(NotificationDef.OPEN_USER_NEW_PROFILE,
                (Notification n) -> opened.add((ProfileReportBean) n.extObj));
        visit(ANN, "Ann", T);
        visit(BOB, "Bob", T + 60);
        tenSecondsOn();

        MsgDispatcher.getInstance().sendMessage(BaseMsgDef.OPEN_WHO_HAS_SEEN_ME_LIST);
        settle();
        layout();

        assertTrue(currentWindow() instanceof WhoHasSeenMeWindow);
        List<String> texts = texts(currentWindow());
        // The window's texts after the first "Bob" must be Bob with T + 60, then Ann with T.
        assertEquals(List.of("Bob", time(T + 60), "Ann", time(T)), texts.subList(texts.indexOf("Bob"), texts.size()));
        ListView list = listIn(currentWindow());
        View first = list.getChildAt(0);
        // Clicking position 0 opens the newest visitor, so the posted uid is BOB.
        list.performItemClick(first, 0, list.getItemIdAtPosition(0));
        settle();
        assertEquals(1, opened.size());
        assertEquals(BOB, opened.get(0).getUid());
    }

    @Test
    public void aRepeatVisitReplacesTheVisitorsRecordAndPutsThemFirst() {
        visit(ANN, "Ann", T);
        visit(BOB, "Bob", T + 60);
        tenSecondsOn();
        // Ann's second visit comes as a notice after the stage and replaces her record instead of
        // adding one.
        visit(ANN, "Ann", T + 120);

        MsgDispatcher.getInstance().sendMessage(BaseMsgDef.OPEN_WHO_HAS_SEEN_ME_LIST);
        settle();
        layout();

        // Two rows remain, and Ann now comes first with T + 120.
        assertEquals(2, stored().size());
        List<String> texts = texts(currentWindow());
        assertEquals(List.of("Ann", time(T + 120), "Bob", time(T + 60)), texts.subList(texts.indexOf("Ann"), texts.size()));
    }

    @Test
    public void myVisitorsListOpensOverTheStoredVisitsAndCloses() {
        visit(ANN, "Ann", T);
        visit(BOB, "Bob", T + 60);
        tenSecondsOn();

        // My visitors list opens on the same window over the visits already stored, with the same
        // order.
        MsgDispatcher.getInstance().sendMessage(BaseMsgDef.OPEN_NEW_MY_VISITORS_LIST);
        settle();
        layout();
        assertTrue(currentWindow() instanceof WhoHasSeenMeWindow);
        List<String> texts = texts(currentWindow());
        assertEquals(List.of("Bob", time(T + 60), "Ann", time(T)), texts.subList(texts.indexOf("Bob"), texts.size()));

        MsgDispatcher.getInstance().sendMessage(BaseMsgDef.CLOSE_NEW_MY_VISITORS_LIST);
        settle();
        assertFalse(currentWindow() instanceof WhoHasSeenMeWindow);
        // After closing, only one window remains on the activity's stack.
        assertEquals(1, activity.getWindowStack().getWindows().size());
    }
}
