package com.yy.im.module.whohasseenme;

import com.yy.appbase.data.AccessRecordDbBean;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.unifyconfig.BssCode;
import com.yy.appbase.unifyconfig.UnifyConfig;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.NotificationDef;
import com.yy.im.controller.WhoHasSeenMeController;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.ui.ChatsTabTestBase;

import net.ihago.base.api.accessrecords.UserInfo;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/**
 * Who has seen me: WhoHasSeenMeController and MyVisitorsController registered as ImModuleLoader
 * registers them (the first at afterEnvInit, the second five seconds after the start), over the
 * chats tab; visits are made on the backend stand-in.
 */
public abstract class VisitorsTestBase extends ChatsTabTestBase {
    /**
     * Visitors are identified by uid. The tests depend on the order of their visit times.
     */
    protected static final long ANN = 30001;
    protected static final long BOB = 30002;
    protected static final long CID = 30003;
    /** A visit time (seconds). */
    protected static final long T = 1_700_000_000L;

    @Before
    public void registerVisitorsAsTheLoaderDoes() {
        // WhoHasSeenMeController comes from the start's loader (afterEnvInit); the visitors list
        // controller, which it registers at five seconds, is registered now.
        IControllerRegistryService registry = service(IControllerRegistryService.class);
        // Tests do not wait five seconds, so the list controller is registered up front.
        registry.registerController(
                new int[]{BaseMsgDef.OPEN_NEW_MY_VISITORS_LIST, BaseMsgDef.CLOSE_NEW_MY_VISITORS_LIST},
                null, MyVisitorsController.class, MyVisitorsController::new);
    }

    @After
    public void clearConfig() {
        // Tests put hideEntrance or a blacklist into the config, so it is cleared to keep it from
        // reaching the next test.
        UnifyConfig.putConfigData(BssCode.GROWTH_BUSINESS, null);
    }

    /** uid (named nick) visits the signed-in user's home page at time (seconds). */
    protected void visit(long uid, String nick, long time) {
        backend.visits.visit(me, new UserInfo.Builder().uid(uid).nick(nick).build(), time);
        // Settle so the visit's notify is handled before the test goes on.
        settle();
    }

    /** Lets the start reach its ten-second stage. */
    protected void tenSecondsOn() {
        // 10000 ms is the ten-second stage.
        advance(10000);
    }

    protected List<AccessRecordDbBean> stored() {
        List<AccessRecordDbBean> rows = new ArrayList<>();
        // getAll answers through its callback, and settle runs it before the rows are returned.
        service(IDBService.class).boxForCurUser(AccessRecordDbBean.class).getAll(rows::addAll);
        settle();
        return rows;
    }
}
