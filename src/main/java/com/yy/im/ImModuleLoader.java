/*
 * Wires the IM feature into the app's staged startup. Each lifecycle hook registers services with
 * the service manager as factory lambdas, and registers controllers with
 * IControllerRegistryService under the message ids and notification ids they answer to. Work is
 * spread across afterEnvInit, afterStartup and the one, three and five second hooks, so this
 * loader does not register a controller before its hook has run. The loader also listens for one
 * global notification itself and forwards it to ImService, which it looks up through the service
 * manager each time that notification arrives.
 */
package com.yy.im;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.appbase.abtest.StartABTestUtil;
import com.yy.appbase.core.AbsFirstOrderModuleLoader;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.notify.NotificationIdDef;
import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.DontProguardClass;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.INotify;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.im.FindFriendNotificationDef;
import com.yy.hiyo.im.IAddFriendService;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.base.IFBService;
import com.yy.im.addfriend.AddFriendServiceImpl;
import com.yy.im.addfriend.NewAddFriendsPageController;
import com.yy.im.addfriend.detail.AddFriendsDetailController;
import com.yy.im.chatim.ui.ImChatPageController;
import com.yy.im.cim.CIMServer;
import com.yy.im.controller.AddFriendsPageController;
import com.yy.im.controller.ChatSessionController;
import com.yy.im.controller.FriendListWindowController;
import com.yy.im.controller.FriendSearchController;
import com.yy.im.controller.ImServiceImpl;
import com.yy.im.controller.WhoHasSeenMeController;
import com.yy.im.facebook.FacebookFriendService;
import com.yy.im.findfriend.FindFriendController;
import com.yy.im.follow.FollowListController;
import com.yy.im.hiido.ImHiidoReportController;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.messagedefs.ChatNotificationDef;
import com.yy.im.module.room.OfficialMessageController;
import com.yy.im.module.whohasseenme.MyVisitorsController;
import com.yy.im.oas.OfficialAccountController;
import com.yy.im.pushnotify.NotifyPushToastController;
import com.yy.im.recharge.RechargeWindowController;
import com.yy.im.report.ChatSessionReportController;
import com.yy.im.session.ImModuleImpl;

@DontProguardClass
public class ImModuleLoader extends AbsFirstOrderModuleLoader implements INotify {

    /**
     * Runs first among the hooks here. The controllers registered in this method are chat session,
     * official account, chat page, push toasts, find friends, session report and who-has-seen-me;
     * the ICIMService factory is set here too.
     */
    @Override
    public void afterEnvInit() {
        registerChatSessionController();
        registerOfficialAccountController();
        registerMessagePageControllers();
        registerNotifyPushControllers();
        registerFindFriendsController();
        // Registers a factory lambda rather than an instance; the CIMServer is built from whatever
        // env the service manager hands the lambda.
        ServiceManagerProxy.getServiceManager()
                .setService(ICIMService.class, (env, sm) -> new CIMServer(env));

        // The KVO module registration and the NotificationCenter subscription are done on the main
        // thread. When this method is already there they run inline; otherwise they are posted to
        // run on the main thread later, with no ordering against the two controller registrations
        // that follow.
        if (YYTaskExecutor.isMainThread()) {
            KvoModuleManager.registerModule(ImModule.class,
                ()-> new ImModuleImpl(new ImModuleData()));

            NotificationCenter.getGlobalInstance()
                .register(NotificationIdDef.N_BEFORE_WEB_LOAD, this);
        } else {
            // Anonymous Runnable, so ImModuleLoader.this, not the Runnable, is passed as the
            // listener; notify below then handles N_BEFORE_WEB_LOAD.
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    KvoModuleManager.registerModule(ImModule.class,
                            () -> new ImModuleImpl(new ImModuleData()));

                    NotificationCenter.getGlobalInstance()
                            .register(NotificationIdDef.N_BEFORE_WEB_LOAD, ImModuleLoader.this);
                }
            });
        }

        // These two subscribe to N_STARTUP_FINISHED_AFTER_10_SECONDS but are registered here in
        // the earliest hook.
        registerChatSessionReportController();
        registerWhoHasSeenMeController();
    }

    @Override
    public void afterStartup() {
        // ImService gets its factory in this hook; notify looks the service up by class when
        // N_BEFORE_WEB_LOAD arrives.
        ServiceManagerProxy.getServiceManager().setService(ImService.class, (env, sm) -> new ImServiceImpl(env));
    }

    @Override
    public void afterStartupOneSecond() {
        ServiceManagerProxy.getServiceManager().setService(IFBService.class, (env, sm) -> new FacebookFriendService(env));
        ServiceManagerProxy.getServiceManager().setService(IAddFriendService.class, (env, sm) -> new AddFriendServiceImpl(env));
        // FriendListWindowController is registered in the one-second hook, yet its notifies
        // include N_STARTUP_FINISHED_AFTER_3_SECONDS.
        registerFriendListController();
        registerOfficialMessageController();
        registerRechargeAccountController();
    }

    @Override
    public void afterStartupThreeSecond() {
        // The add-friend, search, new add-friend page and new add-friend detail controllers are
        // registered by this loader only in the three-second hook, so their open-page message ids
        // get no controller from here any earlier.
        registerAddFriendsPageControllers();
        registerSearchFriendsPageControllers();
        registerNewAddFriendsPageControllers();
        registerNewAddFriendsDetailControllers();
    }

    /**
     * Left empty: nothing is scheduled for the ten-second stage.
     */
    @Override
    public void afterStartupTenSecond() {
    }

    @Override
    public void afterStartupFiveSecond() {
        // Five-second stage: follow list, report and new-visitors controllers, none of which
        // subscribes to a notification.
        registerFollowListController();
        registerImHiidoReportController();
        registerNewMyVisitorsController();
    }

    @Override
    public void notify(Notification notification) {
        // Only N_BEFORE_WEB_LOAD is acted on; a null notification or any other id is ignored. On a
        // match the ImService is fetched from the service manager, cast, and its addImJsEvent is
        // called.
        if (notification != null) {
            if (notification.id == NotificationIdDef.N_BEFORE_WEB_LOAD) {
                ((ImService) ServiceManagerProxy.getServiceManager().getService(ImService.class))
                    .addImJsEvent();
            }
        }
    }


    /**
     * Registers the chat page controller for the room-show, room-hide, history, banned-dialog and
     * push-text messages.
     */
    private void registerMessagePageControllers() {
        // These message ids are the same whichever branch runs below; only the notification list
        // depends on the A/B test.
        int[] defaultMessages = new int[]{
            BaseMsgDef.IM_ROOM_SHOW,
            BaseMsgDef.IM_ROOM_HIDE,
            ChatMessageDef.msgHistoryId,
            BaseMsgDef.SHOW_BANNED_DIALOG,
            ImBaseMsgDef.ADD_PUSH_TXT_ADVANCE,
        };

        // When the start test is on, N_STARTUP_FINISHED is left out of the notifies, so the chat
        // page controller is not subscribed to startup completion. Apart from that, both branches
        // register identically.
        if (StartABTestUtil.INSTANCE.isStartTest()) {
            int[] msgNotifies = new int[] {
                    ChatNotificationDef.IM_VM_GO_TO_CHAT,
                    ChatNotificationDef.IM_ENTER_FROM_PUSH
            };

            // ImChatPageController::new is handed to the registry as the factory, so this loader
            // never constructs the controller itself.
            IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
            registryService.registerController(defaultMessages, msgNotifies, ImChatPageController.class, ImChatPageController::new);
        } else {

            int[] msgNotifies = new int[] {
                    ChatNotificationDef.IM_VM_GO_TO_CHAT,
                    ChatNotificationDef.IM_ENTER_FROM_PUSH,
                    NotificationDef.N_STARTUP_FINISHED,
            };

            IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
            registryService.registerController(defaultMessages, msgNotifies, ImChatPageController.class, ImChatPageController::new);
        }

    }

    /**
     * ChatSessionController answers one message and subscribes to N_STARTUP_FINISHED; it is the
     * first registration made in afterEnvInit.
     */
    private void registerChatSessionController() {
        int[] defaultMessages = new int[]{
            ChatMessageDef.GET_CHAT_SESSION_PAGE_CONTROLLER
        };
        int[] defaultNotifies = new int[]{
            NotificationDef.N_STARTUP_FINISHED
        };
        // Every register method follows this shape: fetch the registry, then pass the id arrays
        // with the class and a constructor reference.
        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, defaultNotifies, ChatSessionController.class, ChatSessionController::new);
    }


    private void registerFindFriendsController() {
        // Subscribes to WSCLIENT_CONNECT_SUCCESS as well as the home friend list notify, so the
        // controller also hears the websocket connect notification.
        int[] defaultNotifies = new int[]{
                FindFriendNotificationDef.GET_HOME_FRIEND_LIST,
                NotificationDef.WSCLIENT_CONNECT_SUCCESS,
        };

        int [] defaultMessages = new int[] {
                ImBaseMsgDef.OPEN_PLAY_WITH_FRIENDS,
                ImBaseMsgDef.SEARCH_FRIEND_WITH_SEARCH_TEXT,
        };
        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, defaultNotifies, FindFriendController.class, FindFriendController::new);
    }

    private void registerNotifyPushControllers() {
        // NotifyPushToastController is subscribed only to the one-second startup notification. The
        // message array below is the whole set of toast and float-notice ids this loader routes to
        // it.
        int[] defaultNotifies = new int[]{
            NotificationDef.N_STARTUP_FINISHED_AFTER_1_SECONDS
        };

        int[] defaultMessages = new int[] {
            BaseMsgDef.NOTIFY_RECEIVE_FRIEND,
            BaseMsgDef.NOTIFY_RECEIVE_PK,
            BaseMsgDef.MSG_RECHARGE_RESULT_NOTIFY_TOAST,
            ChatMessageDef.OPEN_MATCH_SUCCESS_TOAST,
            ChatMessageDef.QUIZ_REGISTER_SUCCESS_TOAST,
            BaseMsgDef.VOICE_ROOM_INVITE_TOAST,
            BaseMsgDef.MSG_SHOW_NOTIFY_TOAST,
            BaseMsgDef.SHOW_GROUP_TOAST_MSG,
            BaseMsgDef.CHANNEL_INVITE_TOAST,
            BaseMsgDef.SHOW_CHANNEL_TOAST_MSG,
            BaseMsgDef.SHOW_DEEPLINK_GAME_TOAST,
            BaseMsgDef.OFFICIAL_GAME_TO_CHANNEL,
            BaseMsgDef.MSG_BBS_TYPE,
            BaseMsgDef.MSG_DISABLE_SHOW_NOTIFY_TOAST,
            ImBaseMsgDef.MSG_SHOW_FLOAT_NOTICE,
            ImBaseMsgDef.MSG_HIDE_FLOAT_NOTICE,
            ImBaseMsgDef.MSG_UPDATE_FLOAT_NOTICE,
            ImBaseMsgDef.MSG_HAGO_CERTIFICATION,
            ImBaseMsgDef.MSG_PLAT_FRIEND,
            ImBaseMsgDef.MSG_SHOW_GAME_OFFICIAL_TOAST_NOTIFY,
            BaseMsgDef.MSG_SHOW_FOLLOW_MOST_ACTIVE_ROOM,
            BaseMsgDef.SHOW_INTEREST_LABEL_NOTIFY_TOAST,
        };
        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, defaultNotifies, NotifyPushToastController.class, NotifyPushToastController::new);
    }

    private void registerAddFriendsPageControllers() {
        int[] defaultMessages = new int[]{
            ChatMessageDef.OPEN_ADD_FRIENDS_PAGE
        };
        // Three of the five notify ids are registered with 0x40000000 OR'd in, which sets bit 30
        // on top of the id. The registered value is therefore not the plain id; for example, an id
        // of 5 would be registered as 0x40000005. Dropping the OR changes what is registered.
        int[] defaultNotifies = new int[]{
            ChatNotificationDef.ADD_FRIENDS_PAGE_NOTIFY,
            ChatNotificationDef.FRIEND_PAGES_NOTIFY,
            ChatNotificationDef.ADD_FRIENDS_MASKED_NOTIFY | 0x40000000,
            ChatNotificationDef.ADD_FRIENDS_MASKED_NOTIFY_SECOND | 0x40000000,
            NotificationDef.N_FOREGROUND_CHANGE | 0x40000000
        };
        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, defaultNotifies, AddFriendsPageController.class, AddFriendsPageController::new);
    }

    private void registerSearchFriendsPageControllers() {
        // msgIdFirst goes to the search controller along with the open-search message.
        // FRIEND_PAGES_NOTIFY is also in AddFriendsPageController's list, so both controllers are
        // subscribed to it.
        int[] defaultMessages = new int[]{
            ChatMessageDef.OPEN_SEARCH_FRIEND_PAGE,
            ChatMessageDef.msgIdFirst
        };
        int[] defaultNotifies = new int[]{
            ChatNotificationDef.FRIEND_PAGES_NOTIFY,
            ChatNotificationDef.IM_POP_SEARCH_FRIENDS_PAGE
        };
        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, defaultNotifies, FriendSearchController.class, FriendSearchController::new);
    }

    private void registerFriendListController() {
        // The friend list window takes four messages and four notifies, one of them
        // N_STARTUP_FINISHED_AFTER_3_SECONDS, although this method runs from the one-second hook.
        int[] defaultMessages = new int[]{
            ChatMessageDef.OPEN_FRIEND_LIST_PAGE,
            ChatMessageDef.msgIdSecond,
            ChatMessageDef.msgIdThird,
            ChatMessageDef.msgIdFourth,
        };
        int[] defaultNotifies = new int[]{
            ChatNotificationDef.FRIEND_LIST_NOTIFY,
            NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS,
            ChatNotificationDef.FRIEND_LIST_NOTIFY_SECOND,
            ChatNotificationDef.FRIEND_LIST_NOTIFY_THIRD,
        };
        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, defaultNotifies, FriendListWindowController.class, FriendListWindowController::new);
    }

    private void registerOfficialMessageController() {
        int[] defaultMessages = new int[]{
            AppbaseMsgDef.GOTO_OFFICIAL_MESSAGE_PAGE
        };
        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        // Null notifies: this controller is registered for its message only. The same null form is
        // used for the recharge, follow list and new-visitors controllers.
        registryService.registerController(defaultMessages, null, OfficialMessageController.class, OfficialMessageController::new);
    }

    private void registerRechargeAccountController() {
        int[] defaultMessages = new int[]{
                AppbaseMsgDef.GOTO_RECHARGE_OFFICIAL_PAGE
        };
        IControllerRegistryService registryService =
                (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, null, RechargeWindowController.class, RechargeWindowController::new);
    }


    private void registerFollowListController() {
        int[] defaultMessages = new int[]{
            ImBaseMsgDef.OPEN_FOLLOW_LIST_WINDOW
        };

        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, null, FollowListController.class, FollowListController::new);
    }

    private void registerImHiidoReportController() {
        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        // Null for both messages and notifies, so this registration gives the controller no
        // message or notification id.
        registryService.registerController(null, null, ImHiidoReportController.class, ImHiidoReportController::new);
    }

    private void registerOfficialAccountController() {
        // The official account controller answers three messages (remove, open, open with said)
        // and one notify.
        int[] defaultNotifies  = new int[]{
                ChatNotificationDef.OFFICIAL_ACCOUNT_NOTIFY
        };
        int[] defaultMessages = new int[] {
                ImBaseMsgDef.MSG_REMOVE_OFFICIAL_ACCOUNT_MSG,
                ImBaseMsgDef.MSG_OPEN_OFFICIAL_ACCOUNT_WINDOW,
                ImBaseMsgDef.MSG_OPEN_OFFICIAL_ACCOUNT_WINDOW_WITH_SAID
        };
        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, defaultNotifies, OfficialAccountController.class, OfficialAccountController::new);
    }

    private void registerChatSessionReportController() {
        int[] defaultMessages = new int[]{
                ChatMessageDef.reportMsgIdFirst,
                ChatMessageDef.reportMsgIdSecond,
        };
        // Besides reportMsgIdFirst and reportMsgIdSecond, the report controller subscribes to the
        // ten-second startup notification.
        int[] defaultNotifies = new int[]{
                NotificationDef.N_STARTUP_FINISHED_AFTER_10_SECONDS
        };
        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, defaultNotifies, ChatSessionReportController.class, ChatSessionReportController::new);
    }

    private void registerWhoHasSeenMeController() {
        // Shares N_STARTUP_FINISHED_AFTER_10_SECONDS with ChatSessionReportController; the two are
        // registered back to back at the end of afterEnvInit.
        int[] defaultNotifies = new int[] {
            NotificationDef.N_STARTUP_FINISHED_AFTER_10_SECONDS,
        };

        int[] defaultMessages = new int[] {
            BaseMsgDef.OPEN_WHO_HAS_SEEN_ME_LIST,
            ChatMessageDef.whoHasSeenMeMsgId
        };
        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, defaultNotifies, WhoHasSeenMeController.class, WhoHasSeenMeController::new);
    }

    private void registerNewAddFriendsPageControllers() {
        int[] defaultMessages = new int[]{
            ChatMessageDef.OPEN_NEW_ADD_FRIENDS_PAGE
        };
        // An empty array rather than null for notifies; the new add-friend page and detail
        // controllers are subscribed to no notification.
        int[] defaultNotifies = new int[]{
        };
        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, defaultNotifies, NewAddFriendsPageController.class, NewAddFriendsPageController::new);
    }

    private void registerNewAddFriendsDetailControllers() {
        int[] defaultMessages = new int[]{
            ChatMessageDef.OPEN_NEW_ADD_FRIENDS_DETAIL
        };
        int[] defaultNotifies = new int[]{
        };
        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, defaultNotifies, AddFriendsDetailController.class, AddFriendsDetailController::new);
    }

    private void registerNewMyVisitorsController() {
        // Both opening and closing the new visitors list route to one MyVisitorsController, which
        // gets no notifies.
        int[] defaultMessages = new int[]{
            BaseMsgDef.OPEN_NEW_MY_VISITORS_LIST,
            BaseMsgDef.CLOSE_NEW_MY_VISITORS_LIST
        };

        IControllerRegistryService registryService = (IControllerRegistryService) ServiceManagerProxy.getService(IControllerRegistryService.class);
        registryService.registerController(defaultMessages, null, MyVisitorsController.class, MyVisitorsController::new);
    }
}
