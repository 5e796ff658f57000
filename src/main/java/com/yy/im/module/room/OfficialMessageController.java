/*
 * Drives the official-account chat window. handleMessage stores the target uid and push flag from
 * the message bundle, and for GOTO_OFFICIAL_MESSAGE_PAGE it builds a fresh OfficialModule
 * presenter and OfficialMessageWindow. Window lifecycle events are forwarded to that presenter,
 * and global notifications reload, append or update messages while the window exists. loadMessages
 * reads the current user's stored messages, drops expired ones, marks this session's messages
 * read, writes changes on a background task, hands a send-time-sorted list to the view, reports
 * statistics and may pull auto-reply messages. The class also serves the window's actions: the
 * copy/delete menu, gif sending, account binding, contact permission and event tracking.
 */
package com.yy.im.module.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.MyBox;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.PlatformPermissionModule;
import com.yy.appbase.permission.helper.IPermissionListener;
import com.yy.appbase.permission.helper.PermissionHelper;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.ISocialMediaService;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.callback.OnProfileListCallback;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.ResolutionUtils;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.SystemUtils;
import com.yy.base.utils.TimeUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.Environment;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.framework.core.ui.dialog.popmenu.OnItemClickListener;
import com.yy.hiyo.emotion.base.gif.bean.Gif;
import com.yy.hiyo.emotion.base.gif.bean.GifSet;
import com.yy.hiyo.game.base.streakwin.StreakWinData;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.data.IIMdata;
import com.yy.hiyo.login.base.IBindThirdPartyAccountCallBack;
import com.yy.im.R;
import com.yy.im.chatim.BaseMsgCallback;
import com.yy.im.chatim.OfficialModule;
import com.yy.im.messagedefs.ChatNotificationDef;
import com.yy.im.model.ChatMessageData;
import com.yy.im.module.room.callback.OfficialMessageActionListener;
import com.yy.im.module.room.data.OfficialGamePushInfo;
import com.yy.im.module.room.utils.MessageActionUtils;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import ikxd.msg.PullType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * One controller serves as the window's ProfileListLoader and OfficialMessageActionListener, so
 * the view's data requests and user actions all come back here.
 */
@SuppressLint("LoopUsage")
public class OfficialMessageController extends BaseMessageController implements ProfileListLoader,
        OfficialMessageActionListener {
    /**
     * The one live window, or null when none is shown. Detach and close both clear it, so every
     * use checks for null first.
     */
    OfficialMessageWindow messageWindow;
    Context mContext;
    private PopupWindow popupMenu;
    /**
     * Read from the "xiaolang_from_push" bundle key. When true, loadMessages skips the auto-reply
     * pull for a non-empty history whose session had nothing unread.
     */
    boolean fromPush = false;

    /**
     * Replaced on every show, and receives start, resume, stop and destroy from the window
     * callbacks below.
     */
    private OfficialModule presenter;

    /**
     * Set to 0 by bindFacebook2 and to 1 by bindZalo2 just before binding. bindCallback.onError
     * shows a toast only when it is 0.
     */
    int bindType = 0;

    /**
     * Registration happens once per controller, not per window, so notify runs even when no window
     * exists and must check messageWindow.
     */
    public OfficialMessageController(Environment environment) {
        super(environment);
        mContext = environment.getContext();
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.notifIdFifteenth, this);
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_ADD_NEW_MSG, this);
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.notifIdSixteenth, this);
    }


    @Override
    public void handleMessage(Message msg) {
        // The bundle extras are applied before the what check. This way the target uid and push
        // flag are already stored when showOfficialWindow reads getTargetUid, and they are also
        // stored for any other message code.
        Bundle bundle = msg.getData();
        if (bundle != null) {
            if (bundle.containsKey("target_uid")) {
                setTargetUid(bundle.getLong("target_uid"));
            }
            if (bundle.containsKey("xiaolang_from_push")) {
                fromPush = bundle.getBoolean("xiaolang_from_push");
            }
        }
        if (msg.what == AppbaseMsgDef.GOTO_OFFICIAL_MESSAGE_PAGE) {
            showOfficialWindow();
        }
    }


    @Override
    public void notify(Notification notification) {
        // super.notify runs first, so the base controller still handles these and other ids.
        super.notify(notification);

        // For this id the view reloads its whole history rather than merging a single message.
        if (notification.id == ChatNotificationDef.notifIdFifteenth) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("OfficialMessageControll", "收到官方号消息:");
            }
            if (messageWindow != null) {
                messageWindow.getMessageView().loadHistory();
            }


        } else if (notification.id == ChatNotificationDef.IM_ADD_NEW_MSG) {
            ImMessageDBBean messageDBBean = (ImMessageDBBean) notification.extObj;
            if (messageDBBean != null && messageWindow != null && messageDBBean.getSessionId() != null) {
                // The session id is rebuilt from the current uid and the target uid. Only a
                // message for the open conversation is appended; one for any other conversation
                // has a different id and is ignored.
                if (messageDBBean.getSessionId().equals(Utils.getSessionId(AccountUtil.getUid(), getTargetUid()))) {
                    messageWindow.getMessageView().addMessage(messageDBBean);
                }
            }
        } else if (notification.id == ChatNotificationDef.notifIdSixteenth) {
            ImMessageDBBean messageDBBean = (ImMessageDBBean) notification.extObj;
            if (messageDBBean != null && messageWindow != null) {
                // This branch matches by recipient uid rather than session id. Only messages
                // addressed to the target uid are updated in place.
                if (messageDBBean.getToUserId() == getTargetUid()) {
                    messageWindow.getMessageView().updateMessage(messageDBBean);
                }
            }
        }

    }

    @Override
    public void onWindowHidden(AbstractWindow window) {
        // Hiding the window stops the presenter, then announces notifIdEighth with the target uid.
        super.onWindowHidden(window);

        if (presenter != null) {
            presenter.onStop();
        }
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.notifIdEighth, getTargetUid()));

    }

    @Override
    public void onWindowShown(AbstractWindow window) {
        super.onWindowShown(window);
        // Showing the window resumes the presenter, announces IM_ENTER_CHAT_PAGE with the target
        // uid, and pulls messages with the Default pull type.
        if (presenter != null) {
            presenter.onResume();
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("OfficialMessageControll", "onWindowShown");

        }
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.IM_ENTER_CHAT_PAGE, getTargetUid()));
        // If the service manager or ImService is absent, the pull is skipped silently.
        if (getServiceManager() != null && getServiceManager().getService(ImService.class) != null) {
            getServiceManager().getService(ImService.class).getReceiveMsg().pullMsg(PullType.Default.getValue());
        }
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024017").put("function_id", "official_show"));
    }


    /**
     * The message view gets the back key first, then a visible popup menu is dismissed. Returning
     * false leaves back handling to the default path.
     */
    @Override
    protected boolean onWindowBackKeyEvent() {


        if (messageWindow != null) {
            if (messageWindow.getMessageView().handleBackKey()) return true;
        }

        if (popupMenu != null) {
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
                return true;
            }
        }

        return false;
    }

    /**
     * Detach destroys the presenter and dismisses any menu. It then drops the window reference, so
     * later notifications and menu actions see null and do nothing.
     */
    @Override
    public void onWindowDetach(AbstractWindow window) {
        super.onWindowDetach(window);
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (popupMenu != null) {
            popupMenu.dismiss();
        }

        if (messageWindow != null) {
            messageWindow = null;
        }
    }

    /**
     * Together these callbacks map presenter lifecycle to window events: attach to onStart, shown
     * to onResume, hidden to onStop, detach to onDestroy.
     */
    @Override
    public void onWindowAttach(AbstractWindow window) {
        super.onWindowAttach(window);
        if (presenter != null) {
            presenter.onStart();
        }
    }


    /**
     * A new presenter is created on every show. Any existing window is popped first (its detach
     * destroys the old presenter), so at most one official window is on the stack.
     */
    private void showOfficialWindow() {
        if (messageWindow != null) {
            mWindowMgr.popWindow(false, messageWindow);
        }
        // The presenter must exist before the window is built, because the window takes
        // presenter.getOfficialContext().
        presenter = new OfficialModule(this, new BaseMsgCallback(this));
        ((ISocialMediaService) getServiceManager().getService(ISocialMediaService.class)).sendOfficialIM();
        // The controller is passed three times as the window's callbacks. The target uid comes
        // from the last handleMessage bundle.
        messageWindow = new OfficialMessageWindow(mContext, this, this, this, getTargetUid(), presenter.getOfficialContext());
        mWindowMgr.pushWindow(messageWindow, true);

        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025571").put("function_id", "show_offical_im").put("push_position", "1"));
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20035545").put("function_id", "show"));
    }


    @Override
    public void loadProfiles(List<Long> list, OnProfileListCallback onProfileListCallback) {
        // The profile lookup is started on the background executor; onProfileListCallback is
        // handed straight to IUserInfoService.
        YYTaskExecutor.execute(() -> {
            IUserInfoService service = (IUserInfoService) getServiceManager().getService(IUserInfoService.class);
            service.getUserInfo(list, onProfileListCallback);
        });
    }

    @Override
    public void closeOfficialWindow(View view) {
        // The reference is cleared at once rather than waiting for detach, so a second call is a
        // no-op.
        if (messageWindow != null) {
            mWindowMgr.popWindow(true, messageWindow);
            messageWindow = null;
        }
    }

    @Override
    public void pickPhotoIfAllowed() {
        super.pickPhotoIfAllowed();
    }

    @Override
    public void onImageMessageSent(ChatMessageData message) {
        // A sent image is added as a new model, while onMessageSent below updates an entry the
        // view already holds.
        if (messageWindow != null) {
            messageWindow.getMessageView().addMessageModel(message);
        }
    }

    @Override
    public void onMessageSent(ImMessageDBBean message) {
        if (messageWindow != null) {
            messageWindow.getMessageView().updateMessage(message);
        }
    }

    @Override
    public void trackEventWithExtra(String eventId, String extra) {
        MessageActionUtils.trackWithExtra(eventId, extra);
    }

    @Override
    public void trackEvent(String eventId) {
        MessageActionUtils.track(eventId);
    }

    @Override
    public void showMessageMenu(View view, ChatMessageData message) {
        // Index 0 is copy and index 1 is delete; these positions must match the switch cases in
        // onItemClick. Both items use the same colour.
        String[] menus = new String[2];
        int[] colors = new int[2];
        menus[0] = ResourceUtils.getString(R.string.im_copy_message);
        colors[0] = 0xff0b0505;
        menus[1] = ResourceUtils.getString(R.string.im_delete_message);
        colors[1] = 0xff0b0505;
        popupMenu = mDialogLinkManager.showPopupMenuDialog(view, menus,
                colors, false, new OnItemClickListener() {
                    @Override
                    public void onItemClick(final PopupWindow dialog, int position) {
                        switch (position) {
                            case 0:
                                // SystemUtils is initialised with the context before the clipboard
                                // is used.
                                SystemUtils.initialize(mContext);
                                // Content type 2 is copied as a tagged string. With an image size
                                // of {120, 80}, width=120 and height=80 are appended to the
                                // content through Utils.appendParamsToUrl, then the result is
                                // wrapped in [image]...[/image]. Other types copy the raw content.
                                if (message.msg.getContentType() == 2) {
                                    String content = message.msg.getContent();
                                    int[] size = message.msg.getImageSize();
                                    if (size != null) {
                                        Map<String, String> param = new HashMap<>();
                                        param.put("width", size[0] + "");
                                        param.put("height", size[1] + "");
                                        content = Utils.appendParamsToUrl(content, param);
                                    }
                                    SystemUtils.setClipboardTextToSystem("[image]" + content + "[/image]");
                                } else {
                                    SystemUtils.setClipboardTextToSystem(message.msg.getContent());
                                }
                                break;
                            case 1:
                                // The message leaves the view at once, while the database delete
                                // runs in the box callback. If no box exists, the method returns
                                // after removing it from the view only.
                                if (messageWindow != null) {
                                    messageWindow.getMessageView().removeMessage(message);
                                }
                                final MyBox<ImMessageDBBean> myBox = ((IDBService) getServiceManager().getService(IDBService.class))
                                        .boxForCurUser(ImMessageDBBean.class);
                                {
                                    if (myBox == null) {

                                        return;
                                    }
                                }

                                // Deletion matches by send time and session. Every stored message
                                // of the current user with the same send time and session id as
                                // the chosen one is deleted.
                                myBox.getAll(new MyBox.IGetItemsCallBack<ImMessageDBBean>() {
                                    @Override
                                    public void onLoaded(ArrayList<ImMessageDBBean> list) {
                                        if (list != null && list.size() > 0) {
                                            for (ImMessageDBBean imMessageDB : list) {
                                                if (imMessageDB != null
                                                        && imMessageDB.getSendTime() == message.msg.getSendTime()
                                                        && imMessageDB.getSessionId() != null
                                                        && imMessageDB.getSessionId().equals(message.msg.getSessionId())) {
                                                    myBox.deleteItem(imMessageDB);
                                                }
                                            }
                                        }

                                    }
                                });
                                break;

                        }
                    }
                });
        // The popup appears at the window's last touch point, moved 150dp left and 140dp up. If
        // the window or the popup is null, nothing is shown.
        if (messageWindow != null && popupMenu != null) {
            int touchY = messageWindow.getLastTouchY();
            int touchX = messageWindow.getLastTouchX();
            popupMenu.showAtLocation(messageWindow, Gravity.NO_GRAVITY, touchX - ResolutionUtils.dip2Px(150f), touchY - ResolutionUtils.dip2Px(140f));
        }

    }

    @Override
    public void handleMessageClick(View view, ChatMessageData message) {
        MessageActionUtils.handleMessageClick(view, message);

    }

    @Override
    public void loadMessages(String sessionId, RoomUserListCallbacks.UserListCallback userListCallback) {
        // With a null callback nothing is loaded. With no box, the method also returns and the
        // callback is never called.
        if (userListCallback == null) {
            return;
        }

        final MyBox<ImMessageDBBean> myBox = ((IDBService) getServiceManager().getService(IDBService.class))
                .boxForCurUser(ImMessageDBBean.class);
        {
            if (myBox == null) {
                return;
            }
        }
        myBox.getAll(new MyBox.IGetItemsCallBack<ImMessageDBBean>() {

            @Override
            public void onLoaded(final ArrayList<ImMessageDBBean> list) {
                if (list != null && list.size() > 0) {
                    boolean needUpdate = false;
                    boolean needSort = false;
                    // Expired messages are removed before any read marking, display or reporting.
                    ExpiredMsgFilter expiredMsgFilter = new ExpiredMsgFilter();
                    ArrayList<ImMessageDBBean> filteredList = expiredMsgFilter.filterExpired(list);
                    final List<ImMessageDBBean> result = new ArrayList<>(filteredList.size());
                    final List<ChatMessageData> chatMessageDataList = new ArrayList<>(filteredList.size());
                    // One pass over every message of the current user, not only this session. Only
                    // messages whose session id equals sessionId are marked read, shown and reported.
                    for (ImMessageDBBean im : filteredList) {
                        // An unread message of this session is marked read. needSort records that
                        // the session had unread messages, which later suppresses the auto-reply
                        // pull.
                        if (!im.isRead() && sessionId.equals(im.getSessionId())) {
                            im.setRead(true);
                            needSort = true;
                            needUpdate = true;
                        }

                        if (im != null && im.getSessionId() != null) {
                            if (im.getSessionId().equals(sessionId)) {
                                // Within this session, status 2 is rewritten to 1 and flagged for
                                // the database update.
                                if (im.getStatus() == 2) {
                                    im.setStatus(1);
                                    needUpdate = true;
                                }
                                // For message type 20, the reserve3 JSON is parsed into
                                // OfficialGamePushInfo and attached as the ext object before the
                                // view model is built.
                                if (im.getMsgType() == 20) {
                                    im.setExtObj(JsonParser.parseJsonObject(im.getReserve3(), OfficialGamePushInfo.class));
                                }
                                chatMessageDataList.add(new ChatMessageData(im));
                                // A receive event is reported for each message of this session
                                // that is shown.
                                reportReceiveEvent(im);
                            }
                        }

                        if (needUpdate) {
                            result.add(im);
                        }
                    }

                    // Changed messages are written back in one batch on the executor after the
                    // loop, so the list handed to the view does not wait for the write.
                    YYTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (result.size() > 0) {
                                myBox.updateItems(result, true);
                            }
                        }
                    });

                    // The view always receives the session's messages sorted by send time,
                    // whatever order the box returned them in.
                    Collections.sort(chatMessageDataList, ChatMessageData.sendTimeComparator());
                    userListCallback.onUsersLoaded(chatMessageDataList);

                    // Show statistics run on the executor after the callback, so reporting does
                    // not delay display.
                    YYTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            reportContentShow(chatMessageDataList);
                            reportMessageShow(chatMessageDataList);
                        }
                    });


                    // The auto-reply pull runs only when nothing in this session was unread and
                    // the window was not opened from a push. For example, with fromPush false and
                    // all messages already read, pullAutoBackMsg is called.
                    if (needSort == false && !fromPush) {

                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info("OfficialMessageControll", "拉取自动回复");
                        }
                        pullAutoBackMsg();
                    }

                } else {
                    // When the box returns nothing, the view gets an empty list and the auto-reply
                    // pull runs regardless of fromPush.
                    userListCallback.onUsersLoaded(new ArrayList<ChatMessageData>(1));
                    pullAutoBackMsg();
                }
            }
        });

    }

    @Override
    public void sendTextMessage(String topic, long toUid, String text, String businessCode) {
        super.sendTextMessage(topic, toUid, text, businessCode);
    }

    @Override
    public void pickPhoto2() {

        MessageActionUtils.pickPhotoAction();

    }

    @Override
    public void sendGifMessage(GifSet gifSet) {
        // Both gif sizes must be present. The nano gif supplies the main URL and dimensions, and
        // the tiny gif's URL fills a later argument; otherwise nothing is sent.
        if (gifSet != null) {
            Gif nanoGif = gifSet.getNanoGif();
            Gif tinyGif = gifSet.getTinyGif();
            if (nanoGif != null && tinyGif != null) {
                sendImageMessage("", nanoGif.getUrl(), "", getTargetUid(), "", "", nanoGif.getWidth(), nanoGif.getHeight(), gifSet.getType(), tinyGif.getUrl(), 0);
            }
        }
    }

    @Override
    public void reportUid(Long uid) {
        MessageActionUtils.reportUid(uid);
    }

    /**
     * Success and cancel post their toasts to the main thread. An error shows a toast only when
     * bindType is 0; bindZalo2 passes null instead of this callback.
     */
    private IBindThirdPartyAccountCallBack bindCallback = new IBindThirdPartyAccountCallBack() {

        @Override
        public void onSuccess() {
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(mContext, R.string.bind_fb_success, Toast.LENGTH_LONG);
                }
            });

        }

        @Override
        public void onCancel() {
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(mContext, R.string.fb_bind_cancel, Toast.LENGTH_LONG);
                }
            });

        }

        @Override
        public void onError(final int code, Exception e) {
            if (bindType == 0) {
                showBindError(code);
            } else if (bindType == 1) {

            }


        }

    };

    @Override
    public void bindFacebook2() {
        // The bind status is queried synchronously. Only a Boolean true stops with the "already
        // done" toast; any other result, including null, goes on to bind.
        Object result = sendMessageSync(BaseMsgDef.MSG_GET_FACEBOOK_BIND_STATU);
        if (result instanceof Boolean) {
            if ((boolean) result) {
                //已经绑定
                ToastUtils.showToast(mContext, R.string.tips_im_bind_permission_done);
                return;
            }
        }
        // bindType is set before binding so bindCallback.onError can tell which bind failed.
        bindType = 0;
        PlatformPermissionModule platformPermissionModule = KvoModuleManager.getModule(PlatformPermissionModule.class);
        platformPermissionModule.bindFacebook(bindCallback);
    }


    /**
     * Codes 20410, 20413, 20412 and 20422 each show their own string. Any other code shows the
     * generic connect-failure text, always on the main thread.
     */
    private void showBindError(final int code) {
        YYTaskExecutor.postToMainThread(() -> {
            if (code == 20410) {
                //匿名登录并且没有绑定第三方账号
                ToastUtils.showToast(mContext, ResourceUtils.getString(R.string.fb_err_no_phone_login), Toast.LENGTH_LONG);
            } else if (code == 20413) {
                // 第三方账号已经绑定其他帐号
                ToastUtils.showToast(mContext, ResourceUtils.getString(R.string.fb_err_account_has_bind_other_phone), Toast.LENGTH_LONG);
            } else if (code == 20412) {
                // 手机账号帐号已经绑定其他第三方账号
                ToastUtils.showToast(mContext, ResourceUtils.getString(R.string.fb_err_phone_has_bind_other_account), Toast.LENGTH_LONG);
            } else if (code == 20422) {
                //第三方账号已被其他账号使用
                ToastUtils.showToast(mContext, ResourceUtils.getString(R.string.bind_fail_fb_has_been_used), Toast.LENGTH_LONG);
            } else {
                ToastUtils.showToast(mContext, ResourceUtils.getString(R.string.fb_connect_fail), Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void requestContactPermission() {
        // The context is cast to FragmentActivity, so the environment context must be one, or this
        // throws ClassCastException. A granted request shows the success toast.
        if (PermissionHelper.hasContactPermission((FragmentActivity) mContext)) {
            ToastUtils.showToast(mContext, R.string.tips_im_bind_permission_done);
        } else {
            PermissionHelper.requestContactPermission((FragmentActivity) mContext, new IPermissionListener() {
                @Override
                public void onPermissionGranted(@NonNull String[] permissions) {
                    ToastUtils.showToast(mContext, R.string.tips_im_bind_permission_success);
                }

                @Override
                public void onPermissionDenied(@NonNull String[] permissions) {

                }
            });
        }
    }

    @Override
    public void trackJumpUrl(@Nullable String url) {
        MessageActionUtils.trackJumpUrl(url);
    }

    @Override
    public void bindZalo2() {
        //先查询是否绑定zalo
        Object result = sendMessageSync(BaseMsgDef.MSG_ZALO_BIND_ACCOUNT_STATU);
        // As in bindFacebook2, only a Boolean true result stops the bind.
        if (result instanceof Boolean) {
            if ((boolean) result) {
                //已经绑定
                ToastUtils.showToast(mContext, R.string.tips_im_bind_permission_done);
                return;
            }
        }
        // bindType becomes 1 here, and a null callback is passed, so no toast follows this bind.
        bindType = 1;
        PlatformPermissionModule platformPermissionModule = KvoModuleManager.getModule(PlatformPermissionModule.class);
        platformPermissionModule.bindZalo(null);
    }

    @Override
    public List<IIMdata> getMessageList() {
        // Returns null, not an empty list, when no window or message view exists.
        if (messageWindow != null && messageWindow.getMessageView() != null) {
            return messageWindow.getMessageView().getMessages();
        }
        return null;
    }

    private void reportReceiveEvent(ImMessageDBBean message) {
        // Only types 38 and 39 are reported. The msg_source value depends on bindType 2, 0 or any
        // other value: type 38 gives "8", "4" or "5", and type 39 gives "7", "2" or "3". For
        // example, type 39 with bindType 1 gives "3".
        if (message.getMsgType() == 38) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20035545").put("function_id", "msg_receive").put("msg_source", message.getBindType() == 2 ? "8" : message.getBindType() == 0 ? "4" : "5").put("act_uid", String.valueOf(message.getToUserId())));
        } else if (message.getMsgType() == 39) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20035545").put("function_id", "msg_receive").put("msg_source", message.getBindType() == 2 ? "7" : message.getBindType() == 0 ? "2" : "3").put("act_uid", String.valueOf(message.getToUserId())));
        }
    }

    private void reportContentShow(List<ChatMessageData> categoryModelList) {
        // The break at the end of the body ends the loop after the first entry whose msg is
        // non-null. Only that entry can produce an event, and only if its type is 49 or 46.
        for (ChatMessageData chatMessageData : categoryModelList) {
            if (chatMessageData == null || chatMessageData.msg == null) {
                continue;
            }
            if (chatMessageData.msg.getMsgType() == 49) {
                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20035809").put("function_id", "guide_goto_channel_show")
                        .put("gid", chatMessageData.msg.getGameId())
                        .put("remind_type", Integer.toString(1)));
            } else if (chatMessageData.msg.getMsgType() == 46) {
                // user_type is "1" when the registration time falls on the same day as now,
                // otherwise "2".
                long time1 = AccountUtil.getRegisterTime();
                long time2 = System.currentTimeMillis();
                boolean isToday = TimeUtils.isSameDay(time1, time2);
                String strUserClass = isToday ? "1" : "2";
                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20044725")
                        .put("function_id", "hago_im_content_show")
                        .put("content_type", "1")
                        .put("user_type", strUserClass));
            }
            break;
        }
    }

    private void reportMessageShow(List<ChatMessageData> categoryModelList) {
        if (categoryModelList == null) {
            return;
        }
        // Ids and jump URLs are collected in parallel lists, so index i of each refers to the same
        // message.
        List<String> messageIds = new ArrayList<>(categoryModelList.size());
        List<String> messageJumpUrls = new ArrayList<>(categoryModelList.size());

        for (ChatMessageData chatMessageData : categoryModelList) {
            if (chatMessageData == null) {
                continue;
            }
            // Type 15 with a non-empty reserve1 is parsed as StreakWinData and reports its count.
            // A parse exception is logged and the loop continues.
            if (chatMessageData.msg != null && chatMessageData.msg.getMsgType() == 15 && !FP.empty(chatMessageData.msg.getReserve1())) {
                try {
                    StreakWinData streakWinDate = JsonParser.parseJsonObject(chatMessageData.msg.getReserve1(), StreakWinData.class);
                    if (streakWinDate != null) {
                        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024413")
                                .put("function_id", "msg_show")
                                .put("win_times", String.valueOf(streakWinDate.getCount())));
                    }
                } catch (Exception e) {
                    MLog.error("OfficialMessageControll", "reportStreakWinData", e);
                }
            } else if (chatMessageData.msg != null && chatMessageData.msg.getMsgType() == 1) {
                // Type 1 messages report an event only when the jump URL's "type" query parameter
                // equals "Single", ignoring case. The "gameid" parameter is sent as gid.
                try {
                    Uri uri = Uri.parse(chatMessageData.msg.getJumpUrl());
                    if (uri == null) {
                        continue;
                    }
                    String type = uri.getQueryParameter("type");
                    String gameId = uri.getQueryParameter("gameid");

                    if ("Single".equalsIgnoreCase(type)) {
                        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025737")
                                .put("function_id", "msg_show")
                                .put("page_id", "middle_page")
                                .put("gid", gameId));
                    }
                } catch (Exception e) {
                    MLog.error("OfficialMessageControll", "reportStreakWinData", e);
                }
            }

            // Messages whose uid is 10 contribute their id and jump URL, whatever their type.
            if (chatMessageData.msg != null && chatMessageData.msg.getUid() == 10L) {
                messageIds.add(String.valueOf(chatMessageData.msg.getMsgId()));
                messageJumpUrls.add(chatMessageData.msg.getJumpUrl());
            }
        }

        // One event is always sent, using List.toString. Two ids give a value such as "[123,
        // 456]", and no matching messages give "[]".
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20026441")
                .put("function_id", "show_message")
                .put("message_id", messageIds.toString())
                .put("jump_url", messageJumpUrls.toString()));

    }

    /**
     * Same pull path as onWindowShown but with the AutoBack pull type. It does nothing when the
     * service manager or ImService is missing.
     */
    final void pullAutoBackMsg() {
        if (getServiceManager() != null && getServiceManager().getService(ImService.class) != null) {
            getServiceManager().getService(ImService.class).getReceiveMsg().pullMsg(PullType.AutoBack.getValue());
        }

    }
}
