package com.yy.im.module.game;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.im.ImPageSourceData;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.UserInfoService;
import com.yy.framework.core.BaseMsgDef;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.GameInfoService;
import com.yy.hiyo.game.service.IGameInfoService;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.Utils;
import com.yy.im.ImTestBase;
import com.yy.im.chatim.IMContext;
import com.yy.im.chatim.ui.ImChatPageController;
import com.yy.im.cim.CIMServer;
import com.yy.im.controller.ImServiceImpl;
import com.yy.im.module.room.GameStateManager;
import com.yy.im.module.room.refactor.game.IMGameVM;
import com.yy.im.module.room.refactor.game.ImGameInvites;
import com.yy.im.module.room.utils.ImMessageFactory;
import com.yy.im.parse.ImMsgParseDispatcher;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat with the peer open as the loader registers its page, the games g1 and g2 offered by the
 * app and the game server, and the page's game parts.
 */
public abstract class GamePkTestBase extends ImTestBase {
    /**
     * Static, so sequence numbers keep rising across every test in the process. Each received
     * message gets its own seq, starting at 5001.
     */
    private static long sSeq = 5000;
    private ImChatPageController page;
    protected IMContext context;
    protected ImGameInvites game;

    @Before
    public void openChatWithGames() throws Exception {
        // The IM services are set before the chat opens, because openImPage below goes through
        // ImService.
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        // The registry builds the controller when the page is first shown. The factory keeps it in
        // page so attachPage can read its fields.
        service(IControllerRegistryService.class).registerController(new int[]{BaseMsgDef.IM_ROOM_SHOW, BaseMsgDef.IM_ROOM_HIDE}, null,
                ImChatPageController.class, env -> page = new ImChatPageController(env));
        // Each game is known both to the app's game info and to the game server, under the same id
        // and name.
        for (String gid : new String[]{"g1", "g2"}) {
            ((GameInfoService) service(IGameInfoService.class)).putGameInfo(new GameInfo(gid, "Game " + gid, "20315"));
            backend.game.addGame(gid, "Game " + gid, "https://games.example/" + gid);
        }
        // Both ends of the chat get a nick, so the page and the invite cards can show them.
        for (long uid : new long[]{me, PEER}) {
            UserInfoBean user = new UserInfoBean();
            user.setUid(uid);
            user.setNick(uid == me ? "Me" : "Alice");
            ((UserInfoService) service(IUserInfoService.class)).putUserInfo(user);
        }
        // GameStateManager registers its game listener once per process; this test's game center is new.
        Field registered = GameStateManager.class.getDeclaredField("registered");
        registered.setAccessible(true);
        registered.set(null, false);
        // The open is posted, so settle lets the page controller be created before attachPage
        // reads page.
        service(ImService.class).openImPage(new ImPageSourceData(PEER, 4));
        settle();
        attachPage();
    }

    /** Takes the open chat page's context and its game invites. */
    protected void attachPage() throws Exception {
        // These are private fields read by reflection. If either is renamed, setup fails here with
        // NoSuchFieldException.
        Field field = ImChatPageController.class.getDeclaredField("imContext");
        field.setAccessible(true);
        context = (IMContext) field.get(page);
        Field invites = IMGameVM.class.getDeclaredField("invites");
        invites.setAccessible(true);
        game = (ImGameInvites) invites.get(context.getGameVM());
    }

    /** A message of innerType from the peer, received and parsed as MsgReceiveService does. */
    protected void receive(int innerType, String msg) {
        MsgData data = new MsgData();
        data.setMsgInnertype(innerType);
        data.setMsg(msg);
        // Pre-increment, so the value 5000 itself is never used.
        data.setSeq(String.valueOf(++sSeq));
        data.setFromUid(PEER);
        // The open chat's session id, so the parsed message lands in this chat.
        data.setSessionId(Utils.getSessionId(PEER, me));
        data.setSendTime(System.currentTimeMillis());
        // Parsing is followed by settle so work it posts has run before the test looks.
        new ImMsgParseDispatcher(activity).parseMsg(data);
        settle();
    }

    /** The peer's game message (invite or answer) about pk id pkId of game gameId. */
    protected void receiveGame(int innerType, String gameId, String pkId) {
        receive(innerType, gameJson(gameId, pkId));
    }

    /** The body of the peer's game message about pk id pkId of game gameId. */
    protected String gameJson(String gameId, String pkId) {
        // The payload is a JSON string inside the outer JSON, so its quotes are escaped twice.
        // gameJson("g1", "p1") gives
        // {"source":2,"payload":"{\"gameId\":\"g1\",\"pkId\":\"p1\",...}"}. The ids are pasted in
        // unescaped, so they must hold no quote or backslash.
        return "{\"source\":2,\"payload\":\"{\\\"gameId\\\":\\\"" + gameId + "\\\",\\\"pkId\\\":\\\"" + pkId
                + "\\\",\\\"fromUserId\\\":" + PEER + ",\\\"gameName\\\":\\\"Game " + gameId
                + "\\\",\\\"gameTimeLimitType\\\":1,\\\"gameVersion\\\":20315}\"}";
    }

    /** The invite cards stored for the chat, as "gameId:answer state". */
    protected List<String> cards() {
        // Settle first so pending writes are stored. getAll answers through its callback, and the
        // second settle lets it fill cards before returning. Only rows of MSG_TYPE_GAME_INVITE
        // count, each as "gameId:reserveInt1".
        settle();
        List<String> cards = new ArrayList<>();
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).getAll(rows -> {
            for (Object o : rows) {
                ImMessageDBBean bean = (ImMessageDBBean) o;
                if (bean.getMsgType() == ImMessageFactory.MSG_TYPE_GAME_INVITE) {
                    cards.add(bean.getGameId() + ":" + bean.getReserveInt1());
                }
            }
        });
        settle();
        return cards;
    }
}
