/*
 * Checks GameInvitePresenter's local invite cards against the rows stored for the chat. Setup
 * registers the CIM and IM services, puts games g1 and g2 into the game info service, and builds a
 * presenter whose callback fills the ready list. Each test sends invites built by invite(), lets
 * queued work run with settle(), then reads every stored ImMessageDBBean back through rows(). The
 * first test covers the one-card-per-game rule inside 30 seconds and the plain text row for a
 * non-invite. The second covers a system tip placed before a kept card, and a tapped invite
 * reaching the callback once its game is ready.
 */
package com.yy.im.module.game;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.im.GameMessageModel;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.GameInfoService;
import com.yy.hiyo.game.service.IGameInfoService;
import com.yy.hiyo.im.ImService;
import com.yy.im.ImTestBase;
import com.yy.im.R;
import com.yy.im.cim.CIMServer;
import com.yy.im.controller.ImServiceImpl;
import com.yy.im.module.room.GameInvitePresenter;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The local game invite card and the rules it rests on. */
public class GameInviteCardTest extends ImTestBase {
    /**
     * Filled by the presenter's callback with the GameInfo of each tapped invite whose game is
     * ready; the second test polls it until it is non-empty.
     */
    private final List<GameInfo> ready = new ArrayList<>();
    private GameInvitePresenter presenter;

    @Before
    public void registerAsTheLoaderDoes() {
        // Both services are set as factories taking the environment, so the presenter's service
        // lookups resolve to these implementations.
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        ((GameInfoService) service(IGameInfoService.class)).putGameInfo(new GameInfo("g1", "Ludo", "20315"));
        ((GameInfoService) service(IGameInfoService.class)).putGameInfo(new GameInfo("g2", "Chess", "20315"));
        presenter = new GameInvitePresenter(ready::add);
    }

    /**
     * Only gameId, from and type vary; the game name is always "Ludo", so a card row reads
     * "19:Ludo" even for g2, and a tip row carries the fixed cancel text.
     */
    private GameMessageModel invite(String gameId, int from, int type) {
        GameMessageModel model = new GameMessageModel();
        model.setGameId(gameId);
        model.setGameName("Ludo");
        model.setToUserId(PEER);
        model.setToUserName("Peer");
        model.setFrom(from);
        model.setType(type);
        model.setContent("Peer cancelled the game");
        return model;
    }

    /** The rows stored for the chat, as "type:content". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // getAll hands the rows to a callback, so the list is filled only once settle() below lets
        // pending work run; returning earlier could give an empty list.
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).getAll(list -> {
            for (Object o : list) {
                ImMessageDBBean bean = (ImMessageDBBean) o;
                rows.add(bean.getMsgType() + ":" + bean.getContent());
            }
        });
        settle();
        return rows;
    }

    @Test
    public void oneInviteCardPerGameIn30SecondsAndAPlainTipForOtherAnswers() {
        // Two invites to g1 and one to g2 inside the same 30 seconds give two cards, one per game,
        // since the repeated g1 invite adds no row.
        presenter.sendLocalGameInviteMsg(invite("g1", 0, 1), false, 0);
        presenter.sendLocalGameInviteMsg(invite("g1", 0, 1), false, 0);
        presenter.sendLocalGameInviteMsg(invite("g2", 0, 1), false, 0);
        settle();
        assertEquals(List.of("19:Ludo", "19:Ludo"), rows());

        // Moving the clock 30 seconds on ends g1's window, so the next g1 invite adds a third
        // card.
        advance(30_000);
        presenter.sendLocalGameInviteMsg(invite("g1", 0, 1), false, 0);
        // A self-made cancel (type 0 from me is not an invite) is only a line of text.
        presenter.sendLocalGameInviteMsg(invite("g1", 0, 0), false, 0);
        settle();
        // Only the first four rows are compared: three cards, then the cancel's text row under
        // type 70.
        assertEquals(List.of("19:Ludo", "19:Ludo", "19:Ludo", "70:Peer cancelled the game"), rows().subList(0, 4));
    }

    @Test
    public void aKeptInviteComesAfterItsSystemTipAndAGameIsDownloadedBeforeItsInvite() {
        // With the last argument 1 the invite is kept behind a system tip, stored first as a type
        // 70 row with the tip's string, then the card.
        presenter.sendLocalGameInviteMsg(invite("g1", 0, 1), false, 1);
        settle();
        assertEquals(List.of("70:" + activity.getString(R.string.tips_precipitation_im_game_invite_sys_text), "19:Ludo"),
                rows());

        presenter.onClickInvite("g1", 3);
        // The game may need a download first, so up to 50 rounds of settle() run until the
        // callback has delivered it.
        for (int i = 0; i < 50 && ready.isEmpty(); i++) {
            settle();
        }
        assertEquals("g1", ready.get(0).getGid());
        // The source passed to onClickInvite, 3 here, is carried through to the GameInfo handed to
        // the callback.
        assertEquals(3, ready.get(0).getPrecipitationSource());
    }
}
