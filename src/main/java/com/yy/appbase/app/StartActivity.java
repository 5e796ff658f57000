package com.yy.appbase.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.constant.WindowNameDef;
import com.yy.appbase.core.AbsFirstOrderModuleLoader;
import com.yy.appbase.core.DefaultWindowController;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.UserInfoModule;
import com.yy.appbase.kvomodule.module.UserInfoModuleImpl;
import com.yy.appbase.service.ControllerRegistry;
import com.yy.appbase.service.DBService;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.IControllerRegistryService;
import com.yy.hiyo.mixmodule.base.whatsappsticker.StickerMsgDef;
import com.yy.hiyo.mixmodule.whatsappsticker.WhatsAppStickerController;
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatService;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.IYYUriService;
import com.yy.appbase.service.ServiceManager;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.UserInfoService;
import com.yy.appbase.service.YYUriService;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.framework.core.Environment;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.framework.core.ui.DefaultWindow;
import com.yy.framework.core.ui.WindowStackManager;
import com.yy.hiyo.bbs.base.service.IPostService;
import com.yy.hiyo.bbs.base.service.PostService;
import com.yy.hiyo.channel.BigFaceService;
import com.yy.hiyo.channel.ChannelCenterService;
import com.yy.hiyo.channel.RoomService;
import com.yy.hiyo.channel.base.IChannelCenterService;
import com.yy.hiyo.channel.base.IRoomService;
import com.yy.hiyo.channel.base.service.IBigFaceService;
import com.yy.hiyo.game.service.GameCenterService;
import com.yy.hiyo.game.service.GameInfoService;
import com.yy.hiyo.game.service.GameInviteService;
import com.yy.hiyo.game.service.GameOfficialMsgService;
import com.yy.hiyo.game.service.IGameCenterService;
import com.yy.hiyo.game.service.IGameInfoService;
import com.yy.hiyo.game.service.IGameInviteService;
import com.yy.hiyo.game.service.GameService;
import com.yy.hiyo.game.service.IGameService;
import com.yy.hiyo.game.service.IGameOfficialMsgService;
import com.yy.hiyo.im.IChatSessionController;
import com.yy.hiyo.im.IChatSessionPage;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.relation.BlacklistService;
import com.yy.hiyo.relation.RelationService;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.blacklist.IBlacklistService;
import com.yy.hiyo.relation.base.friend.FriendServices;
import com.yy.hiyo.relation.base.friend.IFriendServices;
import com.yy.hiyo.wallet.base.AdService;
import com.yy.hiyo.wallet.base.GiftService;
import com.yy.hiyo.wallet.base.IAdService;
import com.yy.hiyo.wallet.base.IGiftService;
import com.yy.appbase.http.HttpUtil;
import com.yy.appbase.kvomodule.module.PlatformPermissionModule;
import com.yy.appbase.kvomodule.module.PlatformPermissionModuleImpl;
import com.yy.appbase.permission.helper.PermissionHelper;
import com.yy.im.R;

import backend.Backend;
import voice.VoiceChatService;
import signin.SignIn;

/**
 * The program's start, as the app would run it: builds the framework on this activity, pushes the
 * home window, signs in the user the "uid" extra names, then builds the IM module's loader by
 * class name and runs its stages, broadcasting the startup notifications on the main looper, and
 * connects to the backend.
 */
public class StartActivity extends FragmentActivity {
    private static final String TAG = "StartActivity";
    public static final String EXTRA_UID = "uid";
    /** "chats" shows the chats tab on the home window once startup has finished. */
    public static final String EXTRA_TAB = "tab";
    /**
     * This uid is used when the starting intent has no "uid" extra.
     */
    public static final long DEFAULT_UID = 10001;
    /**
     * The loader is loaded by name, so this class compiles without it. If the class is absent,
     * mLoader stays null and the stages only set flags and notify.
     */
    public static final String LOADER = "com.yy.im.ImModuleLoader";

    /**
     * The stages, the connect and the chats tab all run on the main thread, after onCreate has
     * returned.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WindowStackManager mWindowManager;
    private AbsFirstOrderModuleLoader mLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set before anything reads RuntimeContext. AccountUtil.getAccountSetting,
        // for one, opens its file through sApplicationContext.
        RuntimeContext.sApplicationContext = getApplicationContext();
        RuntimeContext.sPackageName = getPackageName();
        // The uid is set before any service is built, so per-user state such as
        // account_setting_<uid> names the signed-in user.
        AccountUtil.setUid(getIntent().getLongExtra(EXTRA_UID, DEFAULT_UID));
        // The sign-in's answer also tells when the user registered: here, today.
        AccountUtil.setRegisterTime(System.currentTimeMillis());

        FrameLayout content = new FrameLayout(this);
        setContentView(content);
        mWindowManager = new WindowStackManager(this, content);
        Environment env = new Environment(this, mWindowManager);
        ServiceManager serviceManager = new ServiceManager(env);
        // ServiceManagerProxy must be set up before the sticker registration below calls
        // ServiceManagerProxy.getService.
        ServiceManagerProxy.setup(serviceManager);
        KvoModuleManager.initEnv(env);
        // The friend sources (Facebook and Zalo through their SDKs, contacts, location), which the app's
        // KVO module loader would register.
        SignIn.install();
        KvoModuleManager.registerModule(PlatformPermissionModule.class, PlatformPermissionModuleImpl::new);
        // The controller registry has to be registered before the sticker controller registration
        // below fetches it.
        serviceManager.setService(IControllerRegistryService.class, (e, sm) -> new ControllerRegistry(e));
        serviceManager.setService(IDBService.class, (e, sm) -> new DBService());
        // The channel module's service, which the app's channel module would register.
        serviceManager.setService(IChannelCenterService.class, (e, sm) -> new ChannelCenterService());
        serviceManager.setService(IRoomService.class, (e, sm) -> new RoomService());
        // The user module's profiles as a KVO module, which the app's user module would register.
        KvoModuleManager.registerModule(UserInfoModule.class, UserInfoModuleImpl::new);
        // The relation module's blacklist, which the app's relation module would register.
        serviceManager.setService(IBlacklistService.class, (e, sm) -> new BlacklistService());
        // The services of the app's other modules that received messages reach.
        serviceManager.setService(IRelationService.class, (e, sm) -> new RelationService());
        serviceManager.setService(IFriendServices.class, (e, sm) -> new FriendServices());
        serviceManager.setService(IUserInfoService.class, (e, sm) -> new UserInfoService());
        serviceManager.setService(IGameInfoService.class, (e, sm) -> new GameInfoService());
        serviceManager.setService(IGameInviteService.class, (e, sm) -> new GameInviteService());
        serviceManager.setService(IGameCenterService.class, (e, sm) -> new GameCenterService(e));
        serviceManager.setService(IGameService.class, (e, sm) -> new GameService());
        serviceManager.setService(IGiftService.class, (e, sm) -> new GiftService());
        serviceManager.setService(IPostService.class, (e, sm) -> new PostService());
        // The services the session list reaches: links, ads and the official accounts.
        serviceManager.setService(IYYUriService.class, (e, sm) -> new YYUriService());
        serviceManager.setService(IAdService.class, (e, sm) -> new AdService());
        serviceManager.setService(IGameOfficialMsgService.class, (e, sm) -> new GameOfficialMsgService());
        serviceManager.setService(IBigFaceService.class, (e, sm) -> new BigFaceService());
        // The social module's service, which the official message page reaches.
        serviceManager.setService(com.yy.appbase.service.ISocialMediaService.class, (e, sm) -> new com.yy.appbase.service.SocialMediaService());
        // The services the in-app toasts' taps reach: home, rooms, web, interest labels and game sounds.
        serviceManager.setService(com.yy.appbase.service.home.IHomeService.class, (e, sm) -> new com.yy.appbase.service.home.HomeService());
        serviceManager.setService(com.yy.appbase.service.IWebService.class, (e, sm) -> new com.yy.appbase.service.WebService());
        serviceManager.setService(com.yy.hiyo.user.interest.IInterestLabelService.class, (e, sm) -> new com.yy.hiyo.user.interest.InterestLabelService());
        serviceManager.setService(com.yy.hiyo.game.service.IGameAudioService.class, (e, sm) -> new com.yy.hiyo.game.service.GameAudioService());
        // The voice module, which the app's voice module would register (stubs/voice: no microphone).
        serviceManager.setService(IVoiceChatService.class, (e, sm) -> new VoiceChatService());
        // The mix module's WhatsApp sticker part, which the app's mix module would register.
        ServiceManagerProxy.getService(IControllerRegistryService.class).registerController(new int[]{
                StickerMsgDef.GET_STICKER_RES, StickerMsgDef.CHECK_WHATSAPP_STICKER_INSTALLED,
                StickerMsgDef.ADD_WHATSAPP_STICKER_HANDLER, StickerMsgDef.CANCEL_WHATS_APP_OP},
                null, WhatsAppStickerController.class, WhatsAppStickerController::new);

        // The activity module's like-me part, the channel module's notices part and the ads, which
        // the app starts with its modules.
        new com.yy.hiyo.act.LikeMeNotifier().start();
        new com.yy.hiyo.channel.ChannelNoticeNotifier().start();
        AdService.start();

        DefaultWindow home = new DefaultWindow(this, new DefaultWindowController(env), WindowNameDef.HOME);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        title.setGravity(Gravity.CENTER);
        home.getBarLayer().addView(title);
        // The home window is pushed here, so showChatsTab, which adds to the current window, has a
        // window to add to.
        mWindowManager.pushWindow(home, false);

        try {
            // newInstance needs a public no-argument constructor. A class that is not an
            // AbsFirstOrderModuleLoader throws ClassCastException, which is not caught here.
            mLoader = (AbsFirstOrderModuleLoader) Class.forName(LOADER).newInstance();
        } catch (ReflectiveOperationException e) {
            MLog.info(TAG, "%s is not in the build yet: %s", LOADER, e.toString());
        }
        // This runs before the connect posted below.
        ProtoManager.reset();
        // The relation module loads the signed-in user's relations once connected.
        serviceManager.getService(IRelationService.class);
        // A delay of 0 still goes through the queue. Equal-time messages run in posting order, so
        // this stage runs before the connect, the game info service and the chats tab posted after
        // it.
        stage(0, NotificationDef.N_STARTUP_FINISHED, () -> {
            mLoader.afterEnvInit();
            mLoader.afterStartup();
        });
        // The connect is posted after stage 0, so the loader's afterEnvInit and afterStartup run
        // before it.
        mHandler.post(() -> ProtoManager.getInstance().connect(Backend.get()));
        // The game module is built at sign-in: it asks the game server for the games it offers.
        mHandler.post(() -> serviceManager.getService(IGameInfoService.class));
        // The app's HTTP API reaches the same backend.
        HttpUtil.setTransport(Backend.get());
        // getStringExtra gives null when the extra is absent, and "chats".equals(null) is false.
        if ("chats".equals(getIntent().getStringExtra(EXTRA_TAB))) {
            // This is posted after stage 0, so the IM loader has run afterStartup before the page
            // controller is asked for.
            mHandler.post(this::showChatsTab);
        }
        // Each delay counts from this call in onCreate, not from the previous stage.
        stage(1000, NotificationDef.N_STARTUP_FINISHED_AFTER_1_SECONDS, () -> mLoader.afterStartupOneSecond());
        stage(3000, NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS, () -> mLoader.afterStartupThreeSecond());
        stage(5000, NotificationDef.N_STARTUP_FINISHED_AFTER_5_SECONDS, () -> mLoader.afterStartupFiveSecond());
        stage(10000, NotificationDef.N_STARTUP_FINISHED_AFTER_10_SECONDS, () -> mLoader.afterStartupTenSecond());
    }

    /**
     * The loader step runs first, then the flag is set, then the notification goes out, so
     * listeners already see the flag. Only the delays 0, 1000 and 3000 set a flag, keyed on the
     * number itself. Changing one of those delays drops its flag.
     */
    private void stage(long delay, int notification, Runnable loaderStage) {
        mHandler.postDelayed(() -> {
            // mLoader is null when LOADER could not be built. The flag and the notification still
            // follow.
            if (mLoader != null) {
                loaderStage.run();
            }
            if (delay == 0) {
                RuntimeContext.sIsAppStartFinished = true;
            } else if (delay == 1000) {
                RuntimeContext.sIsAppStartFinishAfterOneSecond = true;
            } else if (delay == 3000) {
                RuntimeContext.sIsAppStartFinishAfterThreeSecond = true;
            }
            MLog.info(TAG, "startup stage after %d ms", delay);
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(notification));
        }, delay);
    }

    /** The home page's chats tab: the IM module's page in the home window, told it shows. */
    private void showChatsTab() {
        // A null or unexpected answer fails the instanceof check, and the tab is then simply not
        // shown.
        Object controller = MsgDispatcher.getInstance().sendMessageSync(ImBaseMsgDef.GET_CHAT_SESSION_PAGE_CONTROLLER);
        if (controller instanceof IChatSessionController) {
            IChatSessionPage page = ((IChatSessionController) controller).getChatSessionPage();
            mWindowManager.getCurrentWindow().getBaseLayer().addView((View) page);
            ((IChatSessionController) controller).onChatSessionChanged(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setForeground(true);
    }

    @Override
    protected void onStop() {
        // Modules hear about the background before the activity finishes stopping.
        setForeground(false);
        super.onStop();
    }

    /** The app comes to the foreground or goes to the background: its modules are told. */
    private void setForeground(boolean foreground) {
        RuntimeContext.sIsForeground = foreground;
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_FOREGROUND_CHANGE, foreground));
    }

    /** The user's answer to a permission request reaches whoever asked (PermissionHelper). */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super goes first, so the activity's fragments get the result before PermissionHelper.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public WindowStackManager getWindowStack() {
        return mWindowManager;
    }

    @Override
    public void onBackPressed() {
        // The window stack gets the back press first. Only when it does not handle it does the
        // default behaviour finish the activity.
        if (!mWindowManager.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
