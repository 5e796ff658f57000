/*
 * Prepares the friend list tests. Before each test it registers the CIM and IM services, the IM
 * kvo module and two controllers with the registry. befriend() then adds mutual follows and a nick
 * to the backend. Subclasses send the messages and notifications registered here and read the
 * windows the controllers open.
 */
package com.yy.im.friend;

import android.view.View;
import android.view.ViewGroup;

import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.ImService;
import com.yy.im.ImModuleData;
import com.yy.im.ImTestBase;
import com.yy.im.cim.CIMServer;
import com.yy.im.controller.FriendListWindowController;
import com.yy.im.controller.ImServiceImpl;
import com.yy.im.follow.FollowListController;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.messagedefs.ChatNotificationDef;
import com.yy.im.session.ImModuleImpl;

import org.junit.Before;

/**
 * The friend list controller and the follow list controller registered as ImModuleLoader registers
 * them (with the IM module and services the friend list reaches), and the relations of the user.
 */
public abstract class FriendListTestBase extends ImTestBase {
    /**
     * Fixed uids shared by the subclasses' setup and assertions.
     */
    protected static final long ANN = 20021;
    protected static final long BOB = 20022;
    protected static final long CID = 20023;

    @Before
    public void registerAsTheLoaderDoes() {
        ServiceManagerProxy.getServiceManager().setService(ICIMService.class, (env, sm) -> new CIMServer(env));
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
        KvoModuleManager.registerModule(ImModule.class, () -> new ImModuleImpl(new ImModuleData()));
        IControllerRegistryService registry = service(IControllerRegistryService.class);
        // The friend list controller takes four message ids and four notification ids. The factory
        // builds it from the environment.
        registry.registerController(
                new int[]{ChatMessageDef.OPEN_FRIEND_LIST_PAGE, ChatMessageDef.msgIdSecond,
                        ChatMessageDef.msgIdThird, ChatMessageDef.msgIdFourth},
                new int[]{ChatNotificationDef.FRIEND_LIST_NOTIFY, NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS,
                        ChatNotificationDef.FRIEND_LIST_NOTIFY_SECOND, ChatNotificationDef.FRIEND_LIST_NOTIFY_THIRD},
                FriendListWindowController.class, FriendListWindowController::new);
        // The follow list controller takes one message and no notifications, hence the null.
        registry.registerController(new int[]{ImBaseMsgDef.OPEN_FOLLOW_LIST_WINDOW}, null,
                FollowListController.class, FollowListController::new);
    }

    /** uid and the user follow each other (and uid is named nick). */
    protected void befriend(long uid, String nick) {
        // Both directions are needed. A one-way follow, such as 20030 in FriendListWindowTest,
        // does not raise the friend count.
        backend.relation.follow(me, uid, null);
        backend.relation.follow(uid, me, null);
        nick(uid, nick);
    }
}
