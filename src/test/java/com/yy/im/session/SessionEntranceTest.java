/*
 * Each notice is sent through the global NotificationCenter to the session module, and the test
 * checks where it lands: it goes into a sub-list behind one top-level entrance row, not into a row
 * of its own. Each test stubs the backend, starts the module with module(), sends the notice, then
 * calls settle() before reading the lists.
 */
package com.yy.im.session;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.oas.OfficialAccountsDb;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.Utils;
import com.yy.im.ImNotifyConst;
import com.yy.im.ImNotifyConst.ChatNotificationDef;
import com.yy.im.session.bean.OfficialAccountBean;

import net.ihago.base.api.subaccount.SubAccountInfo;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The game official accounts and the activity accounts, listed behind their entrance rows. */
public class SessionEntranceTest extends SessionTestBase {

    /**
     * Builds a text message from sender 10 and marks it with message type 37. reserve1 holds the
     * game id, and reserve2 holds the account id, which the assertions expect to be added to the
     * game row's session id.
     */
    private ImMessageDBBean gameNotice(String gameId, String officialId, String text, long time) {
        ImMessageDBBean bean = text(10, text, time, false);
        bean.setMsgType(37);
        bean.setReserve1(gameId);
        bean.setReserve2(officialId);
        return bean;
    }

    @Test
    public void aGameNoticeIsListedBehindTheGamePublicEntrance() {
        module();
        // Both notices have the same game and the same account, so they make one game session.
        // Notices at 1000 and 2000 give one sub-row with 2 unread.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE,
                List.of(gameNotice("ludo", "said_ludo", "New season!", 1000), gameNotice("ludo", "said_ludo", "Come back", 2000))));
        settle();

        // The top list holds only the entrance row with id -6. The two unread notices are counted
        // both on that row and on the module's game counter.
        assertEquals(List.of("-6"), ids(normal()));
        assertEquals(List.of(Utils.appendGameSessionId(Utils.getSessionId(me, 10), "said_ludo")),
                ids(data().gamePublicChatSessions.getValue()));
        assertEquals(2, row("-6").getUnreadCount());
        assertEquals(2, data().mGamePublicSessionUnread.getCount());
    }

    @Test
    public void anActivityAccountsNoticeIsNamedByTheBackendAndListedBehindItsEntrance() throws Exception {
        // Registers the account before the module starts, with type 2 matching the notice's
        // saType. Its backend name then titles the sub-row and prefixes the entrance summary.
        backend.sessions.addAccount(new SubAccountInfo.Builder().sub_account_id("act_1").sub_account_type(2)
                .name("Summer fest").icon_url("http://icon").build());
        module();
        OfficialAccountsDb account = OfficialAccountsDb.fromJson(new JSONObject(
                "{\"said\":\"act_1\",\"saType\":2,\"msgs\":[{\"msgId\":\"m1\",\"title\":\"Win prizes\",\"jumpUrl\":\"http://fest\"}]}"));
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.notifIdOfficialAccountMsg,
                new OfficialAccountBean(Utils.getSessionId(me, 10), 1000, "1", 10, account)));
        settle();

        assertEquals(List.of("-8"), ids(normal()));
        assertEquals(List.of("Summer fest"), titles(data().officialAccountChatSessions.getValue()));
        assertEquals("Summer fest: Win prizes", row("-8").getSummary().toString());
        assertEquals(1, row("-8").getUnreadCount());
    }

    /**
     * The account is owned by game id ludo and followed by the current user, so a said_ludo notice
     * can be matched to its game.
     */
    private void followLudoNews() {
        backend.sessions.addAccount(new SubAccountInfo.Builder().sub_account_id("said_ludo").sub_account_type(1)
                .owner_id("ludo").status(0).name("Ludo news").build());
        backend.sessions.follows(me).add("said_ludo");
    }

    private void ludoNewsNotice() throws Exception {
        OfficialAccountsDb account = OfficialAccountsDb.fromJson(new JSONObject(
                "{\"said\":\"said_ludo\",\"saType\":1,\"msgs\":[{\"msgId\":\"g1\",\"title\":\"New board out\"}]}"));
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.notifIdOfficialAccountMsg,
                new OfficialAccountBean(Utils.getSessionId(me, 10), 1000, "1", 10, account)));
        settle();
    }

    @Test
    public void aGameAccountsNoticeIsTitledByItsGameAndKeyedByTheAccount() throws Exception {
        // Advancing 3000 ms before the notice lets the followed accounts load first. The row is
        // then keyed by the account id and titled with the owner ludo rather than the account
        // name.
        followLudoNews();
        module();
        advance(3000);
        ludoNewsNotice();

        assertEquals(List.of(Utils.appendGameSessionId(Utils.getSessionId(me, 10), "said_ludo")),
                ids(data().gamePublicChatSessions.getValue()));
        assertEquals(List.of("ludo"), titles(data().gamePublicChatSessions.getValue()));
    }

    /** A notice that comes before the followed accounts are loaded: its row is titled once they are. */
    @Test
    public void aGameAccountsEarlyNoticeIsTitledOnceTheAccountsAreKnown() throws Exception {
        followLudoNews();
        module();
        // The order is the reverse of the test above: the notice comes before the clock is
        // advanced.
        ludoNewsNotice();
        advance(3000);

        assertEquals(List.of("ludo"), titles(data().gamePublicChatSessions.getValue()));
    }
}
