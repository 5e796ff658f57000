/*
 * Queues notification toasts and shows them one at a time: game invites, room and channel invites,
 * push payloads, float notices and other notices. It also acts on taps made on them. handleMessage
 * turns each message into a ToastData and calls enqueueToast, which shows it through showToast or
 * holds it in toastQueue by priority. Each view builder first checks by uuid that its entry is
 * still currentToast and that the current window allows it, then attaches a view and schedules
 * dismissRunnable. Dismissal, taps and game events call hideAndAdvance, which clears currentToast
 * and may poll the next entry. Accepted invites end in handleInviteAcceptRes, which joins or
 * matches the game.
 */
package com.yy.im.pushnotify;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.appbase.abtest.newab.NAB;
import com.yy.appbase.abtest.newab.NewABDefine;
import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.constant.WindowNameDef;
import com.yy.appbase.core.DefaultController;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.floatnotice.FloatNoticeInfo;
import com.yy.appbase.growth.GrowthMsgDef;
import com.yy.appbase.growth.IGameDownloadCallback;
import com.yy.appbase.im.GameMessageModel;
import com.yy.appbase.kvo.UserInfoKS;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.UserInfoModule;
import com.yy.appbase.notify.NotifyPushChannelToastInfo;
import com.yy.appbase.notify.NotifyPushToastInfo;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.IWebService;
import com.yy.appbase.service.IYYUriService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.callback.OnProfileListCallback;
import com.yy.appbase.service.home.IHomeService;
import com.yy.appbase.service.home.IMainPageState;
import com.yy.appbase.service.home.PageType;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.SettingFlagBaseKeys;
import com.yy.base.utils.SpannableStringUtil;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.SystemServiceUtils;
import com.yy.base.utils.SystemUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.Environment;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.ui.DeviceManager;
import com.yy.framework.core.ui.IHidePushToast;
import com.yy.hiyo.amongus.base.AmongUsUtil;
import com.yy.hiyo.amongus.base.IAmongUsService;
import com.yy.hiyo.amongus.base.ITeamUpRoomSimpleCallback;
import com.yy.hiyo.channel.base.EnterParam;
import com.yy.hiyo.channel.base.IChannelCenterService;
import com.yy.hiyo.channel.base.IRoomService;
import com.yy.hiyo.channel.base.bean.ChannelToastMsg;
import com.yy.hiyo.channel.base.bean.plugins.ChannelPluginData;
import com.yy.hiyo.channel.base.service.IChannel;
import com.yy.hiyo.channel.recommend.ChannelInviteMgr;
import com.yy.hiyo.game.base.BaseGameReqBean;
import com.yy.hiyo.game.base.IMGamePkAcceptNotifyBean;
import com.yy.hiyo.game.base.IMGamePkCancelNotifyBean;
import com.yy.hiyo.game.base.IMGamePkNotifyBean;
import com.yy.hiyo.game.base.IMGameResBean;
import com.yy.hiyo.game.base.IMPKAcceptReqBean;
import com.yy.hiyo.game.base.IMPKAcceptResBean;
import com.yy.hiyo.game.base.bean.GameDownloadInfo;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.base.singlegame.indie.IndieGamePlayContext;
import com.yy.hiyo.game.base.teamgame.TeamInviteResCodeHelper;
import com.yy.hiyo.game.service.IGameAudioService;
import com.yy.hiyo.game.service.IGameCenterService;
import com.yy.hiyo.game.service.IGameInfoService;
import com.yy.hiyo.game.service.IGameInviteService;
import com.yy.hiyo.game.service.IGameService;
import com.yy.hiyo.game.service.bean.Game2V2MatchContext;
import com.yy.hiyo.game.service.bean.GameContextDef;
import com.yy.hiyo.game.service.bean.GameMatchContext;
import com.yy.hiyo.game.service.bean.GamePlayContext;
import com.yy.hiyo.game.service.bean.GameTeamMatchContext;
import com.yy.hiyo.game.service.bean.pkgame.PkGamePlayContext;
import com.yy.hiyo.game.service.callback.IIMPKGameListener;
import com.yy.hiyo.game.service.callback.IIMTeamGameListener;
import com.yy.hiyo.game.service.callback.IIndepGameAcceptCallback;
import com.yy.hiyo.game.service.protocol.GameLifeWrapper;
import com.yy.hiyo.game.service.protocol.IMatchGameLifecycle;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.social.base.HiidoHelper;
import com.yy.hiyo.social.base.SocialBaseMsgDef;
import com.yy.hiyo.user.interest.IInterestLabelService;
import com.yy.im.ImNotifyConst;
import com.yy.im.R;
import com.yy.im.floatnotice.FloatNoticeView;
import com.yy.im.floatnotice.FloatNoticeActionListener;
import com.yy.im.model.BbsDetailParams;
import com.yy.im.viewmodel.FriendListViewModel;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import common.ERet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;

/**
 * Implements both MessageToastView callback interfaces. Every MessageToastView built here gets
 * this controller as its action callback and as its view listener. So taps such as start game,
 * join room or push clicks arrive here, and so do view events such as shown, dismissed and touch
 * up or down.
 */
public class NotifyPushToastController extends DefaultController implements MessageToastView.IToastActionCallback, MessageToastView.IToastViewListener {
    private static final String TAG = "NotifyPushToastController";
    /**
     * Entries waiting to be shown, taken in offer/poll order. selectNextToast can reorder it by
     * pushing a displaced entry to the tail, and removeFloatNotice deletes entries by index.
     */
    private LinkedList<ToastData> toastQueue = new LinkedList<>();
    /**
     * The entry being shown or still loading, or null when nothing is up. Asynchronous builders
     * compare their uuid against it, so replacing or clearing it turns late callbacks into no-ops.
     * Its view stays null until a builder attaches one.
     */
    private ToastData currentToast;
    /**
     * Boxed so that null means the setting has not been read yet; isToastPriorityEnabled reads it
     * once and caches it for the controller's lifetime.
     */
    private Boolean toastPriorityEnabled;
    /**
     * While true, showToast skips every builder, so each entry counts as failed and the next
     * queued one is tried. MSG_DISABLE_SHOW_NOTIFY_TOAST sets it, and a reset posted 20 seconds
     * later clears it.
     */
    private boolean disableShowToast;

    /**
     * Shared auto-hide task. Every place that schedules it removes any pending copy first, so at
     * most one run is queued at a time. It acts only on a MessageToastView and calls that view's
     * dismiss instead of removing it here. A FloatNoticeView held in currentToast is not touched
     * by it.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != currentToast) {
                final View view = currentToast.view;
                if (view instanceof MessageToastView) {
                    ((MessageToastView) view).dismiss();
                }
            }
        }
    };

    /**
     * Field initialisers run right after super returns, so gameLifeListener and
     * matchLifecycleListener already exist when they are registered below. The two registered
     * message ids let a PK cancel or a hide request reach handleMessage.
     */
    public NotifyPushToastController(Environment environment) {
        super(environment);
        registerMessage(BaseMsgDef.NOTIFY_CANCEL_PK);
        registerMessage(BaseMsgDef.MSG_HIDE_NOTIFY_TOAST);
        getServiceManager().getService(IGameCenterService.class).registerGameLifecycle(gameLifeListener);
        getServiceManager().getService(IGameCenterService.class).registerGameMatchEvent(matchLifecycleListener);
    }

    /**
     * Reads the setting flag on the first call only. Later changes to the flag have no effect
     * until a new controller is created.
     */
    private boolean isToastPriorityEnabled() {
        if (null == toastPriorityEnabled) {
            toastPriorityEnabled = SettingFlagBaseKeys.isNotifyToastPriorityEnable();
        }

        MLog.debug(TAG, "userToastPriority: " + toastPriorityEnabled);
        return toastPriorityEnabled;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == BaseMsgDef.NOTIFY_RECEIVE_PK) {
            GameMessageModel gameMessage = (GameMessageModel) message.obj;
            if (gameMessage == null) {
                return;
            }
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "NOTIFY_RECEIVE_PK gameId=%s", gameMessage.getGameId());
            }
            IUserInfoService userInfoService = (IUserInfoService) getServiceManager().getService(IUserInfoService.class);
            if (userInfoService == null) {
                return;
            }

            // Needs a recipient profile returned right away. Without one the invite is dropped
            // silently, and the bean itself is not stored in the entry.
            UserInfoBean userInfo = userInfoService.getUserInfo(gameMessage.getToUserId(), null);
            if (userInfo == null) {
                return;
            }

            ToastData toastData = new ToastData();
            toastData.gameMessage = gameMessage;
            // notifyType 0 marks a game invite: showMessageToast handles it in its final branch,
            // and onToastShown vibrates for it.
            toastData.notifyType = 0;
            // An invite from an AI sender gets priority 1, above the default 0. With priority
            // enabled it can replace a default-priority toast, and a default-priority one cannot
            // replace it.
            if (SystemUtils.isAI(gameMessage.getFromUserId())) {
                toastData.priority = 1;
            }
            enqueueToast(toastData);
        } else if (message.what == BaseMsgDef.NOTIFY_CANCEL_PK) {
            String pkId = (String) message.obj;
            if (TextUtils.isEmpty(pkId)) {
                return;
            }

            // Hides only when the shown entry is a game invite with the same pkId. A queued invite
            // with that pkId stays in toastQueue and can still be shown later.
            if (null != currentToast) {
                if (null != currentToast.gameMessage && currentToast.gameMessage.getPkId().equals(pkId)) {
                    hideAndAdvance();
                }
            }
        } else if (message.what == BaseMsgDef.MSG_HIDE_NOTIFY_TOAST) {
            // Only entries that carry a gameMessage, which means game invites, are hidden. Other
            // toast kinds stay up when this message arrives.
            if (null != currentToast && null != currentToast.gameMessage) {
                hideAndAdvance();
            }
        } else if (message.what == ImBaseMsgDef.OPEN_MATCH_SUCCESS_TOAST) {
            // obj must hold a Long user id, since the cast unboxes it; onOpenImRoom later opens
            // the chat with this id.
            long userId = (Long)message.obj;
            ToastData toastData = new ToastData();
            toastData.userId = userId;
            toastData.notifyType = 2;

            enqueueToast(toastData);
        } else if (message.what == ImBaseMsgDef.QUIZ_REGISTER_SUCCESS_TOAST) {
            // uid and the quiz text come from the bundle. showMessageToast reads quiz_content back
            // with a type check and falls back to empty text.
            Bundle bundle = (Bundle)message.obj;
            ToastData toastData = new ToastData();
            toastData.userId = bundle.getLong("uid");
            toastData.extras = new ArrayMap<>();
            toastData.extras.put("quiz_content", bundle.getString("text", ""));
            toastData.notifyType = 5;

            enqueueToast(toastData);
        } else if (message.what == BaseMsgDef.VOICE_ROOM_INVITE_TOAST) {
            Bundle bundle = (Bundle)message.obj;
            ToastData toastData = new ToastData();
            // Priority 1 lets this invite replace a default-priority toast. roomId, roomToken,
            // inviteUrl and roomSource are read back when the room-invite view is built, and
            // source is read by reportToastShow.
            toastData.userId = bundle.getLong("fromUid");
            toastData.priority = 1;
            toastData.extras = new ArrayMap<>();
            toastData.extras.put("roomId", bundle.getString("roomId", ""));
            toastData.extras.put("roomToken", bundle.getString("roomPwdToken", ""));
            toastData.extras.put("source", bundle.getString("source", ""));
            toastData.extras.put("inviteUrl", bundle.getString("inviteUrl", ""));
            toastData.extras.put("fromUid", toastData.userId);
            toastData.extras.put("roomSource", bundle.getString("room_source", ""));
            toastData.notifyType = 6;
            enqueueToast(toastData);
        } else if (message.what == BaseMsgDef.CHANNEL_INVITE_TOAST) {
            Bundle bundle = (Bundle)message.obj;
            ToastData toastData = new ToastData();
            toastData.userId = bundle.getLong("fromUid");
            toastData.extras = new ArrayMap<>();
            toastData.extras.put("roomId", bundle.getString("roomId", ""));
            toastData.extras.put("roomToken", bundle.getString("roomPwdToken", ""));
            toastData.extras.put("source", bundle.getString("source", ""));
            // Empty or missing content falls back to the standard channel-invite tip string.
            // showMessageToast also applies that fallback when the stored value is not a String.
            String tipsContent = bundle.getString("content", "");
            toastData.extras.put("content", TextUtils.isEmpty(tipsContent) ?
                    ResourceUtils.getString(R.string.tips_channel_invite_toast) : tipsContent);
            toastData.notifyType = 9;
            enqueueToast(toastData);
        } else if (message.what == BaseMsgDef.SHOW_CHANNEL_TOAST_MSG) {
            // arg1 is kept as channel_toast_from. reportToastShow and reportToastClick send the
            // extra guide events only when it equals 1.
            if (message.obj instanceof ChannelToastMsg) {
                ToastData data = new ToastData();
                data.extras = new ArrayMap<>();
                data.notifyType = 10;
                data.extras.put("channel_toast_msg", (ChannelToastMsg) message.obj);
                data.extras.put("channel_toast_from", message.arg1);
                enqueueToast(data);
            }
        } else if (message.what == BaseMsgDef.SHOW_DEEPLINK_GAME_TOAST) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "SHOW_DEEPLINK_GAME_TOAST obj:%s", message.obj);
            }
            // Only a String game id is accepted. showMessageToast later looks up the game info by
            // this id to get the icon and name.
            if (message.obj instanceof String) {
                ToastData data = new ToastData();
                data.deepLinkGameId = (String) message.obj;
                data.notifyType = 11;
                enqueueToast(data);
            }
        } else if(message.what == BaseMsgDef.OFFICIAL_GAME_TO_CHANNEL) {
            // No notifyType is set. The NotifyPushChannelToastInfo payload alone routes this entry
            // to showChannelToastView.
            if(message.obj instanceof NotifyPushChannelToastInfo) {
                ToastData data = new ToastData();
                data.payload = (NotifyPushChannelToastInfo) message.obj;
                enqueueToast(data);
            }
        } else if(message.what == BaseMsgDef.MSG_BBS_TYPE) {
            // uid is stored as a Long and sex as an Integer (default 1). showMessageToast casts
            // them back to long and int, so these types must match.
            ToastData data = new ToastData();
            data.notifyType = 13;
            data.extras = new ArrayMap<>();
            Bundle bundle1 = (Bundle)message.obj;
            data.extras.put("title", bundle1.getString("title", ""));
            data.extras.put("avatar", bundle1.getString("avatar", ""));
            data.extras.put("content", bundle1.getString("content", ""));
            data.extras.put("uid", bundle1.getLong("uid", 0));
            data.extras.put("sex", bundle1.getInt("sex", 1));
            // The BbsDetailParams under jump_bbs_detail is picked up by showMessageView and handed
            // to the view. A notice_type of 1 becomes the boolean argument, and the fifth argument
            // is always true.
            data.extras.put("jump_bbs_detail",
                    new BbsDetailParams(bundle1.getInt("bbsType"), bundle1.getString("ppostid"), bundle1.getString("postid"), bundle1.getInt("posttype"),
                            true, bundle1.getInt("jumpType"), bundle1.getInt("ppostsource"), bundle1.getString("channelid"), bundle1.getInt("notice_type", 0) == 1, bundle1.getInt("ptype", 0)));
            enqueueToast(data);
        } else if (message.what == BaseMsgDef.MSG_DISABLE_SHOW_NOTIFY_TOAST) {
            // An arg1 of zero or less disables toasts and a positive arg1 enables them. Every
            // message posts its own reset 20000 ms later, and those posts are never removed, so
            // the earliest pending reset ends any disable.
            this.disableShowToast = message.arg1 <= 0;
            YYTaskExecutor.postToMainThread(() -> {
                disableShowToast = false;
            }, 20000L);
        } else if (message.what == BaseMsgDef.MSG_SHOW_NOTIFY_TOAST) {
            // Payload and priority come from the message's data bundle, not obj. If
            // base_toast_info_type is absent, payload is null and the entry falls to
            // showMessageToast with notifyType 0, which rejects it for lacking a gameMessage.
            Bundle bundle = message.getData();
            if (bundle != null) {
                ToastData data = new ToastData();
                data.payload = (NotifyPushToastInfo) bundle.get("base_toast_info_type");
                data.priority = bundle.getInt("base_toast_priority", 0);

                enqueueToast(data);
            }
        } else if (message.what == ImBaseMsgDef.MSG_SHOW_FLOAT_NOTICE) {
            // arg1 is the float notice's priority, compared with currentToast's in enqueueToast
            // when priority is enabled.
            if (message.obj instanceof FloatNoticeInfo) {
                ToastData data = new ToastData();
                data.payload = (FloatNoticeInfo) message.obj;
                data.priority = message.arg1;
                enqueueToast(data);
            }
        } else if (message.what == ImBaseMsgDef.MSG_HIDE_FLOAT_NOTICE) {
            // The String obj is the notice id. removeFloatNotice looks for it first in the shown
            // view, then in the queue.
            if (message.obj instanceof String) {
                removeFloatNotice((String) message.obj);
            }
        } else if (message.what == ImBaseMsgDef.MSG_UPDATE_FLOAT_NOTICE) {
            if (message.obj instanceof FloatNoticeInfo) {
                updateFloatNotice((FloatNoticeInfo) message.obj);
            }
        } else if (message.what == ImBaseMsgDef.MSG_HAGO_CERTIFICATION) {
            // The url key reaches the view through setExtras in showMessageView's branch for types
            // 14 and 15.
            ToastData data = new ToastData();
            data.notifyType = 14;
            data.extras = new ArrayMap<>();
            Bundle bundle1 = (Bundle)message.obj;
            data.extras.put("title", bundle1.getString("title", ""));
            data.extras.put("avatar", bundle1.getString("avatar", ""));
            data.extras.put("content", bundle1.getString("content", ""));
            data.extras.put("url", bundle1.getString("url", ""));
            enqueueToast(data);
        } else if (message.what == ImBaseMsgDef.MSG_PLAT_FRIEND) {
            // Same layout as the certification notice with notifyType 15. showMessageToast shows
            // both with the signed-in user's own uid.
            ToastData data = new ToastData();
            data.notifyType = 15;
            data.extras = new ArrayMap<>();
            Bundle bundle1 = (Bundle)message.obj;
            data.extras.put("title", bundle1.getString("title", ""));
            data.extras.put("avatar", bundle1.getString("avatar", ""));
            data.extras.put("content", bundle1.getString("content", ""));
            data.extras.put("url", bundle1.getString("url", ""));
            enqueueToast(data);
        } else if (message.what == ImBaseMsgDef.MSG_SHOW_GAME_OFFICIAL_TOAST_NOTIFY) {
            // The extras are filled from the OfficialAccountBean (the message's obj) on a
            // background task, and the toast is enqueued back on the main thread. Queue handling
            // therefore stays on the main thread even for this message. The task gets a copy of
            // the message, as the dispatcher recycles the original once this returns.
            ToastData data = new ToastData();
            // Type 16 is shown with content, avatar, title and uid read from extras, each checked
            // by type, with empty text or zero as fallback.
            data.notifyType = 16;
            data.extras = new ArrayMap<>();
            YYTaskExecutor.execute(new OfficialAccountToastTask(this, Message.obtain(message), data));
        } else if(message.what == BaseMsgDef.SHOW_INTEREST_LABEL_NOTIFY_TOAST) {
            // Carries no data; showMessageToast reports a push_show event and shows type 17 with
            // empty texts.
            final ToastData data = new ToastData();
            data.notifyType = 17;
            enqueueToast(data);
        } else if (BaseMsgDef.MSG_SHOW_FOLLOW_MOST_ACTIVE_ROOM == message.what) {
            // showFollowActiveRoom checks the window itself, so the message can end without any
            // entry.
            showFollowActiveRoom(message);
        }
    }

    /**
     * Sets currentToast before building, so the builders' uuid check passes. A builder returns
     * false when the window or state forbids showing; then currentToast is cleared and the next
     * queued entry goes to enqueueToast on a later main-thread turn, so a rejected entry is
     * dropped, not retried. Builders that load a profile asynchronously return true before any
     * view exists.
     */
    private void showToast(@NonNull ToastData toastData) {
        currentToast = toastData;

        boolean toastViewShowResult = false;
        Object payload = toastData.payload;

        if (disableShowToast) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "disable show toastView");
            }
        } else if (payload instanceof NotifyPushChannelToastInfo) {
            NotifyPushChannelToastInfo channelToastInfo = (NotifyPushChannelToastInfo) payload;
            // The guide show event is reported whatever showChannelToastView returned.
            toastViewShowResult = showChannelToastView(toastData.uuid, channelToastInfo, toastData.durationMs);
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20035809").put("function_id", "guide_goto_channel_show")
                .put("remind_type", Integer.toString(2)).put("gid", channelToastInfo.getGameId()));
        } else if (payload instanceof NotifyPushToastInfo){
            toastViewShowResult = showPushToastView(toastData.uuid, (NotifyPushToastInfo) payload, toastData.durationMs);
        } else if (payload instanceof FloatNoticeInfo) {
            toastViewShowResult = showFloatNoticeView(toastData.uuid, (FloatNoticeInfo) payload);
        } else {
            // Entries without a recognised payload are routed by notifyType.
            toastViewShowResult = showMessageToast(toastData.uuid, toastData.notifyType, toastData.durationMs);
        }

        if (!toastViewShowResult) {
            currentToast = null;
            // Posting instead of calling directly keeps failed entries from recursing through
            // showToast. poll gives null on an empty queue, and enqueueToast ignores null.
            YYTaskExecutor.postToMainThread(() -> {
                enqueueToast(toastQueue.poll());
            });
        }
    }

    /**
     * Reuses MessageToastView with message type 12, using the info's content and title with an
     * empty avatar. Unlike showPushToastView it runs no window or game checks. The view gets
     * currentToast.gameMessage, which the OFFICIAL_GAME_TO_CHANNEL branch leaves unset.
     */
    private boolean showChannelToastView(String uuid, @NonNull NotifyPushChannelToastInfo channelToastInfo, long duration) {
        if (null != currentToast && StringUtils.equal(uuid, currentToast.uuid)) {
            final MessageToastView view = new MessageToastView(mContext, this, currentToast.gameMessage);
            currentToast.view = view;
            view.setMessageData(12, new SpannableStringBuilder(channelToastInfo.getContent()),
                channelToastInfo.getTitle(), "", 0);
            view.setViewListener(this);
            mWindowMgr.addExtLayerContent(view);
            DeviceManager.fullScreenOffsetView(getEnvironment().getContext(), view);
            // Restarts the auto-hide timer with the entry's durationMs, 5000 ms unless changed.
            YYTaskExecutor.removeRunnableFromMainThread(dismissRunnable);
            YYTaskExecutor.postToMainThread(dismissRunnable, duration);
            return true;
        }
        MLog.debug(TAG, "handleShowFloatToast ignore, currentFloatData is null or uuid not equal");
        return false;
    }

    /**
     * A matching black list blocks the notice. An empty black list blocks nothing (default false),
     * and an empty white list allows every window (default true). No dismissRunnable is scheduled
     * here, so the notice has no auto-hide timer from this controller.
     */
    private boolean showFloatNoticeView(String uuid, FloatNoticeInfo floatNoticeInfo) {
        if (null != currentToast && StringUtils.equal(uuid, currentToast.uuid)) {
            if (isInWindowList(floatNoticeInfo.getBlackWindowList(), false)) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "showFloatNotice in black window");
                }
                return false;
            }

            if (!isInWindowList(floatNoticeInfo.getWhiteWindowList(), true)) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "showFloatNotice no in white window");
                }
                return false;
            }

            FloatNoticeView view = new FloatNoticeView(mContext);
            currentToast.view = view;
            // The close action goes through hideAndAdvance, so with priority enabled the next
            // queued entry is polled a second later.
            view.setActionListener(new FloatNoticeActionListener() {
                @Override
                public void onClose(@NotNull View v) {
                    hideAndAdvance();
                }
            });
            mWindowMgr.addExtLayerContent(view);
            view.show(floatNoticeInfo);

            return true;
        }
        MLog.debug(TAG, "handleShowFloatToast ignore, currentFloatData is null");
        return false;
    }

    /**
     * Applies only when the shown view is a FloatNoticeView. No id is compared, so the update goes
     * to whichever float notice is up, and queued notices keep their old data. A window now on the
     * black list or off the white list only skips the update; the notice stays up.
     */
    private void updateFloatNotice(FloatNoticeInfo floatNoticeInfo) {
        if (null == currentToast) {
            MLog.debug(TAG, "updateFloatNotice ignore, currentFloatData is null");
            return;
        }

        View view = currentToast.view;
        if (view instanceof FloatNoticeView) {
            if (isInWindowList(floatNoticeInfo.getBlackWindowList(), false)) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "updateFloatNotice in black window");
                }
                return;
            }

            if (!isInWindowList(floatNoticeInfo.getWhiteWindowList(), true)) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "updateFloatNotice no in white window");
                }
                return;
            }

            FloatNoticeView floatNoticeView = (FloatNoticeView) view;
            floatNoticeView.update(floatNoticeInfo);
        }
    }

    @NonNull
    private ToastData selectNextToast(@NonNull ToastData curToast) {
        ToastData nextToast = toastQueue.poll();
        if (null == nextToast) {
            return curToast;
        }

        if (nextToast.priority <= curToast.priority) {
            return selectNextToast(curToast);
        } else {
            toastQueue.offer(curToast);
            return nextToast;
        }
    }

    /**
     * Matches the raw window name or the name WindowNameDef.getNewNameIfHomeTab maps it to, so
     * lists may use either form. Callers choose the result for an empty list: false for black
     * lists, true for white lists.
     */
    private boolean isInWindowList(List<String> windowList, boolean defaultResult) {
        if (FP.empty(windowList)) {
            return defaultResult;
        }

        String windowName = getCurrentWindow().getName();
        String newWindowName = WindowNameDef.getNewNameIfHomeTab(windowName);

        return windowList.contains(windowName) || windowList.contains(newWindowName);
    }

    /**
     * Blocking checks run in this order: a channel game view, a game being played, no current
     * window, a shielded home tab, a shielded window type or name, and a window that implements
     * IHidePushToast and asks to hide. On the home page windowName becomes the current tab's name,
     * so shield(windowName) tests the tab, not the home window.
     */
    private boolean showPushToastView(String uuid, @NonNull NotifyPushToastInfo toastInfo, long duration) {
        if (null != currentToast && StringUtils.equal(uuid, currentToast.uuid)) {
            //频道在玩游戏时禁止显示浮层
            if (isChannelBlockingToast()) {
                return false;
            }

            // Any game reported as playing by IGameCenterService suppresses push toasts, even
            // outside a channel.
            if (getServiceManager() != null &&
                getServiceManager().getService(IGameCenterService.class) != null &&
                ((IGameCenterService)getServiceManager().getService(IGameCenterService.class)).isPlaying()) {
                return false;
            }

            if (getCurrentWindow() == null) {
                MLog.error(TAG, "getCurrentWindow null");
                return false;
            }

            String windowName = getCurrentWindow().getName();
            if (WindowNameDef.isHomePage(getCurrentWindow().getName())) {
                final IHomeService homeService = getServiceManager().getService(IHomeService.class);
                if (homeService != null) {
                    if (toastInfo.shieldHomeTab(homeService.getCurrentPageType())) {
                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info(TAG, "shield home tab: %s", homeService.getCurrentPageType().name());
                        }
                        return false;
                    }

                    // The mapped tab name replaces the window name only for the shield(windowName)
                    // test below; shield by window type still uses the real window.
                    windowName = WindowNameDef.getHomeTabName(homeService.getCurrentPageType());
                }
            }

            if (toastInfo.shield(getCurrentWindow().getWindowType()) ||
                toastInfo.shield(windowName)) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "shield window: %s", windowName);
                }
                return false;
            }

            if (getCurrentWindow() instanceof IHidePushToast) {
                if (((IHidePushToast) getCurrentWindow()).isHidePushToast()) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "currentWindow need hide");
                    }
                    return false;
                }
            }

            final MessageToastView view = new MessageToastView(mContext, this, currentToast.gameMessage);
            currentToast.view = view;
            view.setPushToastInfo(toastInfo);
            view.setViewListener(NotifyPushToastController.this);
            mWindowMgr.addExtLayerContent(view);
            DeviceManager.fullScreenOffsetView(getEnvironment().getContext(), view);
            // Keeping pushInfo for push type 3 lets hideCurrentToast send the sit-down float hide
            // message when this toast goes away.
            if (toastInfo.getPushType() == 3) {
                currentToast.pushInfo = toastInfo;
            }
            YYTaskExecutor.removeRunnableFromMainThread(dismissRunnable);
            YYTaskExecutor.postToMainThread(dismissRunnable, duration);
            // Reports only after the view is attached, so rejected push toasts send no show event.
            reportPushShow("notify_push_show", toastInfo);
            return true;
        }
        MLog.debug(TAG, "handleShowFloatToast ignore, currentFloatData is null or uuid not equal");
        return false;
    }

    @Override
    public void onPushToastClick(NotifyPushToastInfo toastInfo, int targetId) {

        if(toastInfo == null) return;

        if(targetId == R.id.tv_im_toast_action){
            // sendMessageSync asks for the IM page before the toast is hidden. im_page_source 8 is
            // the source value this controller always sends with IM_ROOM_SHOW.
            if (toastInfo.getJumpType() == 2){
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putLong("target_uid", toastInfo.getTargetUid());
                bundle.putInt("im_page_source", 8);
                message.setData(bundle);
                message.what = BaseMsgDef.IM_ROOM_SHOW;
                sendMessageSync(message);
                hideAndAdvance();
                reportPushShow("click", toastInfo);
            } else if (toastInfo.getJumpType() == 10000) {
                ((IYYUriService) getServiceManager().getService(IYYUriService.class)).handleUriString(toastInfo.getJumpUri());
            } else if (toastInfo.getJumpType() == 4) {
                HomeChannelRegistrar.register();
                hideAndAdvance();
            } else if (toastInfo.getJumpType() == 5) {
                hideAndAdvance();
            }
        } else if (targetId == R.id.toast_action_container) {
            // pushInfo is cleared first, so hideCurrentToast sends no
            // MSG_CHANNEL_SIT_DOWN_FLOAT_LAYER_HIDE for this tap. It is cleared even when cid
            // turns out empty and nothing else happens.
            if (toastInfo.getJumpType() == 1) {
                if(currentToast != null){
                    currentToast.pushInfo = null;
                }
                final String cid = (String)toastInfo.getExt("cid", "");
                if (StringUtils.isNotEmpty(cid)) {
                    final String goback = (String)toastInfo.getExt("goback", "");
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "goback: " + goback);
                    }
                    // Entry source 40 and the goback ext value go into the room-entry parameters.
                    EnterParam.Builder builder = EnterParam.of(cid).entry(40).putExtra("goback", goback);
                    EnterParam param = builder.build();
                    ((IRoomService) getServiceManager().getService(IRoomService.class)).enterRoom(param);
                    hideAndAdvance();
                    reportNotifyBarClick("channel_notification_bar_click", toastInfo);
                }
            }
        } else if (targetId == R.id.layout_normal) {
            if (toastInfo.getJumpType() == 0) {
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putLong("target_uid", 10);
                message.setData(bundle);
                message.what = AppbaseMsgDef.GOTO_OFFICIAL_MESSAGE_PAGE;
                // Unlike the synchronous IM_ROOM_SHOW above, this page request is sent
                // asynchronously; the toast is hidden right after it is queued.
                sendMessage(message);
                hideAndAdvance();
                reportPushShow("click", toastInfo);
            }
        } else if (targetId == R.id.content_layout) {
            if (toastInfo.getJumpType() == 10000) {
                ((IYYUriService) getServiceManager().getService(IYYUriService.class)).handleUriString(toastInfo.getJumpUri());
            } else if (toastInfo.getJumpType() == 4) {
                HomeChannelRegistrar.register();
            }
        }
    }

    /**
     * Push type 1 and type 2 each report their own event id with the extra strings. Types 3 and 4
     * report channel_notification_bar_show whatever functionId is passed. Any other push type
     * reports nothing.
     */
    private void reportPushShow(String functionId, NotifyPushToastInfo toastInfo) {
        if (toastInfo != null) {
            if (toastInfo.getPushType() == 1) {
                HiidoStatis.reportEvent(
                        HiidoEvent.obtain().eventId("20025571")
                                .put("function_id", functionId)
                                .put("push_source", toastInfo.getExtraString1())
                                .put("business_order_no", toastInfo.getExtraString2())
                );
            } else if (toastInfo.getPushType() == 2) {
                HiidoStatis.reportEvent(
                        HiidoEvent.obtain().eventId("20024017")
                                .put("function_id", functionId)
                                .put("message_type", toastInfo.getExtraString1())
                                .put("source", String.valueOf(toastInfo.getSource()))
                );
            } else if (toastInfo.getPushType() == 3 || toastInfo.getPushType() == 4) {
                reportNotifyBarClick("channel_notification_bar_show", toastInfo);
            }
        }
    }

    /**
     * Ext values are cast to String, so from, fromUid and push_type must be stored as strings.
     * Missing ones default to 1, empty and -1.
     */
    private void reportNotifyBarClick(String functionId, NotifyPushToastInfo toastInfo) {
        String notifyBarType = (String) toastInfo.getExt("from", "1");
        String otherUid = (String) toastInfo.getExt("fromUid", "");
        String pushType = (String) toastInfo.getExt("push_type", "-1");
        HiidoStatis.reportEvent(
                HiidoEvent.obtain().eventId("20028823")
                        .put("function_id", functionId)
                        .put("push_type", pushType)
                        .put("notification_bar_type", notifyBarType)
                        .put("other_uid", otherUid)
        );
    }

    /**
     * With priority enabled and an entry up: a new entry whose priority is at least the current
     * one's hides the current toast without advancing, and selectNextToast then picks between the
     * new entry and higher queued ones. The old entry is not requeued. A lower new entry waits in
     * the queue. Example: current 1, new 0 is queued; new 1 replaces it.
     */
    void enqueueToast(ToastData toastData) {
        if (null == toastData) {
            return;
        }

        if (null != currentToast) {
            if (isToastPriorityEnabled()) {
                if (currentToast.priority <= toastData.priority) {
                    hideCurrentToast(false);
                    showToast(selectNextToast(toastData));
                } else {
                    MLog.debug(TAG, "showFloatToastView offer notifyType %d, current priority: %d, new priority: %d",
                            toastData.notifyType, currentToast.priority, toastData.priority);
                    toastQueue.offer(toastData);
                }
            } else {
                //关闭优先级开关之后 直接隐藏之前的浮层
                hideAndAdvance();
                showToast(toastData);
            }
        } else {
            showToast(toastData);
        }
    }

    /**
     * If the shown float notice matches the id, it is hidden and the queue advances. Otherwise
     * only the first queued FloatNoticeInfo with that id is removed; later duplicates stay.
     */
    private void removeFloatNotice(String id) {
        boolean removeResult = false;
        if (null != currentToast) {
            final View v = currentToast.view;
            if (v instanceof FloatNoticeView) {
                if (((FloatNoticeView) v).matchNoticeId(id)) {
                    removeResult = true;
                    hideAndAdvance();
                    return;
                }
            }
        }

        if (!removeResult) {
            int index = -1;
            for (int i = 0; i < toastQueue.size(); i++) {
                ToastData data = toastQueue.get(i);
                if ((data.payload instanceof FloatNoticeInfo &&
                        StringUtils.equal(((FloatNoticeInfo) data.payload).getNoticeId(), id))) {
                    index = i;
                    removeResult = true;
                    break;
                }
            }
            if (removeResult) {
                if (index >= 0 && index < toastQueue.size()) {
                    toastQueue.remove(index);
                }
            }
        }

    }

    /**
     * 判断频道是否有游戏视图占用
     * @return true - 有游戏，需要拦截
     */
    private boolean isChannelBlockingToast() {
        // Asks synchronously through CHANNEL_NEED_FORBID_TOAST. Any reply other than Boolean true,
        // including null, lets the toast show.
        Object blockObj = sendMessageSync(BaseMsgDef.CHANNEL_NEED_FORBID_TOAST);
        if (blockObj instanceof Boolean && ((boolean) blockObj)) {
            MLog.error(TAG, "channel is playing game,block float bar");
            return true;
        }
        return false;
    }

    /**
     * Handles entries that have no payload. It checks that the entry is current, a window exists,
     * the window is not RoomCreateWindow or hiding toasts, the channel is not blocking, and the
     * window type is not blocked. Types 13 to 17 and a found deep-link game show at once; other
     * types load the sender's profile and show in the callback. true only means a show is under
     * way.
     */
    private boolean showMessageToast(String uuid, int notifyType, long duration){
        if (null == currentToast) {
            MLog.debug(TAG, "handleShowFloatToast ignore, currentFloatData is null or uuid not equal");
            return false;
        }

        if (!StringUtils.equal(uuid, currentToast.uuid)) {
            MLog.debug(TAG, "handleShowFloatToast ignore, currentFloatData is null or uuid not equal");
            return false;
        }

        if (getCurrentWindow() == null) {
            MLog.error(TAG, "getCurrentWindow null");
            return false;
        }

        // Compared by the window's name string, unlike the window-type checks further down.
        if ("RoomCreateWindow".equals(getCurrentWindow().getName())) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "currentWindow name is roomCreate, not show toast");
            }
            return false;
        }

        if (getCurrentWindow() instanceof IHidePushToast) {
            if (((IHidePushToast) getCurrentWindow()).isHidePushToast()) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "currentWindow need hide");
                }
                return false;
            }
        }

        // This window type selects the blocking rules below, and several notify types add rules of
        // their own.
        int currentWindowType = getCurrentWindow().getWindowType();
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "notifyType: %d, 当前Window的类型: %d", notifyType, currentWindowType);
        }
        //频道在玩游戏时禁止显示浮层
        if (isChannelBlockingToast()) {
            // Even when blocked, an AI game invite reports receive_ai_invite with scence 4 before
            // the entry is rejected.
            GameMessageModel gameMessageModel = currentToast.gameMessage;
            if(notifyType == 0 && gameMessageModel != null) {
                if(SystemUtils.isAI(gameMessageModel.getFromUserId())) {
                    HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024017")
                            .put("function_id", "receive_ai_invite")
                            .put("scence", "4"));
                }
            }
            return false;
        }

        // 以下窗口不展示浮层
        if (currentWindowType == 101 ||
                currentWindowType == 105 ||
                currentWindowType == 109 ||
                currentWindowType == 115 ||
                currentWindowType == 117 ||
                currentWindowType == 119 ||
                currentWindowType == 112) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "show notify toast block because window not match!!!");
            }
            return false;
        }

        // Window type 103 never shows the toast. A game invite is passed to
        // IGameCenterService.notifyGameInvite instead, and the entry is rejected so the queue
        // moves on.
        if (currentWindowType == 103) {
            if (notifyType == 0 && currentToast.gameMessage != null) {
                getServiceManager().getService(IGameCenterService.class).notifyGameInvite(currentToast.gameMessage);
            }
            return false;
        }

        // Type 13 shows in any window type except 114 and 100. In those it falls through to the
        // final else branch, which rejects it because BBS entries carry no gameMessage.
        if (notifyType == 13 && currentWindowType != 114
                && currentWindowType != 100) {

            // The casts rely on the types stored by the MSG_BBS_TYPE branch: String content,
            // avatar and title, Integer sex and Long uid.
            return showMessageView(uuid, notifyType, new SpannableStringBuilder((String) currentToast.extras.get("content")),
                    (String) currentToast.extras.get("avatar"),
                    (int) currentToast.extras.get("sex"),
                    (String) currentToast.extras.get("title"),
                    (long) currentToast.extras.get("uid"),
                    duration);
        }

        // Each extra is type-checked, so missing values give empty text and uid 0. With uid 0,
        // showMessageView reports the show right away instead of loading the invite side.
        if (notifyType == 16) {

            if (currentToast.extras == null) {
                return false;
            }
            String content = (currentToast.extras.get("content") instanceof String)
                    ? (String)currentToast.extras.get("content") : "";
            String avatar = (currentToast.extras.get("avatar") instanceof String)
                    ? (String) currentToast.extras.get("avatar") : "";
            String title = (currentToast.extras.get("title") instanceof String) ?
                    (String) currentToast.extras.get("title") : "";
            long uid = (currentToast.extras.get("uid") instanceof Long) ?
                    (long)currentToast.extras.get("uid") : 0L;
            return showMessageView(uuid, notifyType, new SpannableStringBuilder(content), avatar, 0, title, uid, duration);
        }

        // Reports the push_show event before showing. Content is null and the name and avatar are
        // empty.
        if(notifyType == 17) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025571")
                    .put("function_id", "push_show")
                    .put("push_source", "20210325"));
            return showMessageView(uuid, notifyType, null, "", 0, "", 0, duration);
        }

        // Uses the signed-in user's own uid, so showMessageView skips loadFriendInfo and reports
        // at once. sex is fixed at 0.
        if (notifyType == 14 || notifyType == 15) {
            return showMessageView(uuid, notifyType, new SpannableStringBuilder((String) currentToast.extras.get("content")),
                    (String) currentToast.extras.get("avatar"),
                    0,
                    (String) currentToast.extras.get("title"),
                    AccountUtil.getUid(),
                    duration);
        }

        // fromUid is the user whose profile is loaded for the avatar and nick. shadowUid is
        // nonzero only for game invites sent through a shadow account.
        long fromUid = 0L;
        long shadowUid = 0L;
        SpannableStringBuilder contentSpan = null;
        // Types 2, 5 and the generic game-invite path are rejected in window type 102. Types 6 and
        // 9 are also rejected in 114.
        if (notifyType == 2) {
            if (currentWindowType == 102) {
                return false;
            }
            fromUid = currentToast.userId;
            contentSpan = new SpannableStringBuilder("");
        } else if (notifyType == 5) {
            if (currentWindowType == 102) {
                return false;
            }
            fromUid = currentToast.userId;
            String content = "";
            if (null != currentToast.extras) {
                Object contentObj = currentToast.extras.get("quiz_content");
                if (contentObj instanceof String) {
                    content = (String) contentObj;
                }
            }
            contentSpan = new SpannableStringBuilder(content);
        } else if (notifyType == 6) {
            if (currentWindowType == 102 ||
                    currentWindowType == 114) {
                return false;
            }
            fromUid = currentToast.userId;
            contentSpan = new SpannableStringBuilder(ResourceUtils.getString(R.string.tips_channel_invite_toast));
        } else if (notifyType == 10) {
            if (null != currentToast.extras) {
                Object channelToastMsgObj = currentToast.extras.get("channel_toast_msg");
                if (!(channelToastMsgObj instanceof ChannelToastMsg)) {
                    return false;
                }
                ChannelToastMsg channelToastMsg = (ChannelToastMsg) channelToastMsgObj;

                if (null == channelToastMsg.msg) {
                    return false;
                }

                fromUid = channelToastMsg.msg.getFrom();
                contentSpan = new SpannableStringBuilder(channelToastMsg.charSequenceContent);
            }
        } else if (notifyType == 9) {
            if (currentWindowType == 102 ||
                    currentWindowType == 114) {
                return false;
            }
            fromUid = currentToast.userId;

            // A String content stored in extras wins over the default invite tip, which is used
            // only when the value is not a String.
            if (null != currentToast.extras) {
                Object content = currentToast.extras.get("content");
                String tips = ResourceUtils.getString(R.string.tips_channel_invite_toast);
                if (content instanceof String) {
                    tips = (String) content;
                }
                contentSpan = new SpannableStringBuilder(tips);
            }
        } else if (notifyType == 11) {
            // With an empty deep-link game id there is nothing to look up, so the entry is
            // rejected before the game info lookup further on.
            if (StringUtils.isEmpty(currentToast.deepLinkGameId)) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "mDeepLinkGameId null!!!");
                }
                return false;
            }
            contentSpan = new SpannableStringBuilder(ResourceUtils.getString(R.string.tips_game_download_finish));
        } else {
            if (currentWindowType == 102) {
                return false;
            }

            if (currentWindowType == 107) {
                return false;
            }

            if (null == currentToast.gameMessage) {
                return false;
            }

            // In window type 106, invites of type 0 or 1 are rejected, and so is an invite whose
            // pkId equals the invite service's current push pkId.
            if (currentWindowType == 106) {
                if (currentToast.gameMessage.getInviteType() == 1 || currentToast.gameMessage.getInviteType() == 0) {
                    return false;
                }
                if (!StringUtils.isEmpty(currentToast.gameMessage.getPkId()) &&
                        currentToast.gameMessage.getPkId().equals(((IGameInviteService)getServiceManager().getService(IGameInviteService.class)).getPushPkId())) {
                    return false;
                }
            }
            fromUid = currentToast.gameMessage.getFromUserId();
            shadowUid = currentToast.gameMessage.getShadowUid();
            // With a shadow uid the two ids swap. fromUid becomes the shadow, whose profile is
            // displayed, and shadowUid keeps the real sender. Example: sender 100 with shadow 200
            // gives fromUid 200 and shadowUid 100.
            if (shadowUid != 0) {
                long temp = fromUid;
                fromUid = shadowUid;
                shadowUid = temp;
            }

            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "浮层展示时候对方的影子uid:%d, 来源uid: %d", fromUid, shadowUid);
            }

            // The IM service gives the uid of the open chat. In window type 100 the bubble is
            // suppressed when that uid equals this nonzero fromUid.
            ImService imService = (ImService) getServiceManager().getService(ImService.class);
            if (imService == null) {
                return false;
            }

            //当前如果是聊天窗并且在对当前这个人聊天，这里不展示气泡
            if (currentWindowType != 106 &&
                    fromUid == imService.getCurrChatUid() && fromUid != 0 && currentWindowType == 100) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "current window im");
                }
                return false;
            }
            IGameInfoService gService = (IGameInfoService) getServiceManager()
                    .getService(IGameInfoService.class);
            if (gService == null) {
                return false;
            }

            // An empty gameId is only logged. A game missing from the cache rejects the toast,
            // since its name is part of the text.
            String gameId = currentToast.gameMessage.getGameId();
            GameInfo gameInfo = gService.getGameInfoByGid(gameId);

            if (TextUtils.isEmpty(gameId)) {
                if(MLog.isLogLevelBlowInfo()) {
                    MLog.info("PushNotify","gameId为空");
                }
            }
            if (gameInfo == null) {
                if(MLog.isLogLevelBlowInfo()) {
                    MLog.info("PushNotify","获取到的gameInfo为空");
                }
                return false;
            }

            // Two coloured blocks: the fixed accept text, then the game name, each with its own
            // colour int.
            contentSpan = SpannableStringUtil.getSpannableString(
                new SpannableStringUtil.ISpannableBlock[] {
                    new SpannableStringUtil.SpannableStringBlock(
                            ResourceUtils.getString(R.string.im_push_game_accept_content),
                            -16055035),
                    new SpannableStringUtil.SpannableStringBlock(gameInfo.getGname(), -46483)
            });
        }

        IUserInfoService userInfoService = (IUserInfoService)getServiceManager().getService(IUserInfoService.class);
        if (userInfoService == null) {
            return false;
        }

        SpannableStringBuilder finalContentSpan = contentSpan;
        // Invites in window type 114 are rejected. When the message carries both avatar and name,
        // the view shows at once with the real sender's id. Otherwise fromUid's profile is loaded,
        // and with a shadow the bean's uid is rewritten to the real sender while its own uid
        // becomes the shadow uid.
        if (notifyType == 0) {
            if (currentWindowType == 114) {
                return false;
            }

            long finalFromUid = shadowUid;
            if (!TextUtils.isEmpty(currentToast.gameMessage.getFromUserAvatar()) && !TextUtils.isEmpty(currentToast.gameMessage.getFromUserName())) {
                return showMessageView(uuid, notifyType, contentSpan, currentToast.gameMessage.getFromUserAvatar(),currentToast.gameMessage.getFromUserSex(), currentToast.gameMessage.getFromUserName(), currentToast.gameMessage.getFromUserId(), duration);
            }
            // 获取发送方用户信息，展示气泡
            userInfoService.getUserInfo(fromUid, new OnProfileListCallback() {
                @Override
                public void onUISuccess(List<UserInfoBean> list) {
                    if (list == null || list.size() <= 0) {
                        // An empty profile list means there is nothing to show. dropPendingToast
                        // clears the entry only if it is still current and has no view yet.
                        dropPendingToast(uuid);
                        return;
                    }

                    UserInfoBean userInfoBean = list.get(0);
                    if (finalFromUid != 0) {
                        userInfoBean.setShadowUid(userInfoBean.getUid());
                        userInfoBean.setUid(finalFromUid);
                    }
                    showMessageView(uuid, notifyType, finalContentSpan,
                            userInfoBean.getAvatar(), userInfoBean.getSex(), userInfoBean.getNick(), userInfoBean.getUid(), duration);
                }

                @Override
                public void onError(Call call, Exception e, int code) {
                    dropPendingToast(uuid);
                }

                @Override
                public void onResponseError(int code, String msg, String errorTip) {
                    dropPendingToast(uuid);
                }
            });
            // Reported on the home page as soon as the load starts, before it is known whether the
            // view will show.
            if(WindowNameDef.isHomePage(getCurrentWindow().getName())){
                if(SystemUtils.isAI(currentToast.gameMessage.getFromUserId())) {
                    HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024017")
                            .put("function_id", "receive_ai_invite")
                            .put("scence", "1"));
                }
            }
        } else if (notifyType != 6 && notifyType != 9) {
            // The deep-link toast uses the game's icon and name and passes uid 0, so no friend
            // lookup follows.
            if (notifyType == 11) {
                GameInfo gameInfo = ((IGameInfoService) getServiceManager().getService(IGameInfoService.class))
                        .getGameInfoByGid(currentToast.deepLinkGameId);
                if (gameInfo != null) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "TYPE_DEEPLINK_GAME_MSG gameInfo showMessageToastView");
                    }
                    return showMessageView(uuid, notifyType, contentSpan, gameInfo.getIconUrl(), 0, gameInfo.getGname(),
                            0L, duration);
                }
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "TYPE_DEEPLINK_GAME_MSG gameInfo null");
                }
            } else {
                // Profile path for types 2, 5, 10 and 13 when they reach here. The callback shows
                // the view with the loaded avatar, sex and nick.
                userInfoService.getUserInfo(fromUid, new OnProfileListCallback() {
                    @Override
                    public void onUISuccess(List<UserInfoBean> list) {
                        if (list == null || list.size() <= 0) {
                            dropPendingToast(uuid);
                            return;
                        }
                        UserInfoBean userInfoBean = list.get(0);
                        showMessageView(uuid, notifyType, finalContentSpan,
                                userInfoBean.getAvatar(), userInfoBean.getSex(), userInfoBean.getNick(), userInfoBean.getUid(), duration);
                    }

                    @Override
                    public void onError(Call call, Exception e, int code) {
                        dropPendingToast(uuid);
                    }

                    @Override
                    public void onResponseError(int code, String msg, String errorTip) {
                        dropPendingToast(uuid);
                    }
                });
            }
        } else {
            // Room and channel invites are rejected on the home page while the DISCOVERY page is
            // current. The callback rechecks currentToast because it reads room fields from the
            // live entry's extras.
            if (WindowNameDef.isHomePage(getCurrentWindow().getName())) {
                IMainPageState state = (IMainPageState) getServiceManager().getService(IHomeService.class).currentPageState().getValue();
                if (state != null && state.getType() == PageType.DISCOVERY) {
                    return false;
                }
            }
            // 获取发送方用户信息，展示气泡
            userInfoService.getUserInfo(fromUid, new OnProfileListCallback() {
                @Override
                public void onUISuccess(List<UserInfoBean> list) {
                    if (list == null || list.size() <= 0) {
                        dropPendingToast(uuid);
                        return;
                    }
                    if (currentToast == null || currentToast.extras == null) {
                        return;
                    }
                    UserInfoBean userInfoBean = list.get(0);
                    showRoomInviteView(uuid, notifyType, finalContentSpan,
                            userInfoBean.getAvatar(), userInfoBean.getSex(),
                            userInfoBean.getNick(), userInfoBean.getUid(),
                            (String)currentToast.extras.get("roomId"),
                            (String)currentToast.extras.get("roomToken"),
                            (String)currentToast.extras.get("inviteUrl"),
                            (String)currentToast.extras.get("roomSource"),
                            duration);
                }

                @Override
                public void onError(Call call, Exception e, int code) {
                    dropPendingToast(uuid);
                }

                @Override
                public void onResponseError(int code, String msg, String errorTip) {
                    dropPendingToast(uuid);
                }
            });
        }

        // Scheduled while the profile may still be loading. If the load outlasts the duration,
        // dismissRunnable finds no MessageToastView and does nothing; the builder restarts the
        // timer once it attaches a view.
        YYTaskExecutor.removeRunnableFromMainThread(dismissRunnable);
        YYTaskExecutor.postToMainThread(dismissRunnable, duration);
        return true;
    }

    /**
     * The last step for most notifyType paths. The uuid check turns callbacks for a replaced entry
     * into no-ops. It stores uid and sex for reporting, builds the view with setters chosen by
     * notify type, attaches it, and reports either at once or after loadFriendInfo. Then it plays
     * the notify sound and restarts the timer.
     */
    private boolean showMessageView(String uuid, int notifyType, SpannableStringBuilder content, String avatar,
                                    int sex, String nick, long uid, long duration) {

        if (null != currentToast && StringUtils.equal(uuid, currentToast.uuid)) {
            currentToast.fromUid = uid;
            currentToast.userSex = sex;
            BbsDetailParams bbsDetailParams = null;
            // Only BBS entries store jump_bbs_detail. The instanceof check skips it for every
            // other entry.
            if (currentToast.extras != null && currentToast.extras.get("jump_bbs_detail") instanceof BbsDetailParams) {
                bbsDetailParams = (BbsDetailParams) currentToast.extras.get("jump_bbs_detail");
            }
            MessageToastView messageToastView = new MessageToastView(mContext, this, currentToast.gameMessage);
            currentToast.view = messageToastView;
            if (bbsDetailParams != null) {
                messageToastView.setBbsDetailParams(bbsDetailParams);
            }
            messageToastView.setViewListener(this);

            if (notifyType == 2) {
                // The match toast pairs the signed-in user's avatar and sex from UserInfoModule
                // with the other user's values.
                UserInfoKS mUser = ((UserInfoModule)KvoModuleManager.getModule(UserInfoModule.class)).getUserInfo(AccountUtil.getUid(), null);

                messageToastView.setMatchData(notifyType, nick, mUser.getAvatar(), avatar, mUser.getSex(), sex);
            } else if (notifyType == 6 || notifyType == 9) {
                messageToastView.setExtras(currentToast.extras);
                messageToastView.setMessageData(notifyType, content, nick, avatar, sex);
            } else if (notifyType == 10) {
                if (null == currentToast.extras) {
                    return false;
                }
                Object channelToastMsgObj = currentToast.extras.get("channel_toast_msg");
                if (!(channelToastMsgObj instanceof ChannelToastMsg)) {
                    return false;
                }
                ChannelToastMsg channelToastMsg = (ChannelToastMsg) channelToastMsgObj;
                if (null == channelToastMsg.params) {
                    return false;
                }
                // Copies the room id and password from the channel message params into extras as
                // roomId and roomToken, so the view gets them with setExtras.
                currentToast.extras.put("roomId", channelToastMsg.params.roomId);
                currentToast.extras.put("roomToken", channelToastMsg.params.password);
                messageToastView.setExtras(currentToast.extras);
                messageToastView.setMessageData(notifyType, content, nick, avatar, sex);
            } else if(notifyType == 13){
                messageToastView.setMessageData(notifyType, content, nick, avatar, sex);
            } else if(notifyType == 14 || notifyType == 15) {
                messageToastView.setMessageData(notifyType, content, nick, avatar, sex);
                messageToastView.setExtras(currentToast.extras);
            } else if (notifyType == 16) {
                messageToastView.setMessageData(notifyType, content, nick, avatar, sex);
                messageToastView.setExtras(currentToast.extras);
            } else {
                messageToastView.setMessageData(notifyType, content, nick, avatar, sex);
            }

            mWindowMgr.addExtLayerContent(messageToastView);
            DeviceManager.fullScreenOffsetView(getEnvironment().getContext(), messageToastView);

            // For another user's uid the show is reported after the invite side is looked up. For
            // uid 0 or the signed-in user it is reported at once.
            if(uid != 0 && uid != AccountUtil.getUid() ) {
                loadFriendInfo(uid, new Function1<Integer, Unit>() {
                    @Override
                    public Unit invoke(Integer inviteRole) {
                        reportToastShow(notifyType);
                        return null;
                    }
                });
            }else {
                reportToastShow(notifyType);
            }

            playNotifyVoice();
            YYTaskExecutor.removeRunnableFromMainThread(dismissRunnable);
            YYTaskExecutor.postToMainThread(dismissRunnable, duration);
            return true;
        }
        MLog.debug(TAG, "handleShowFloatToast ignore, currentFloatData is null or uuid not equal");
        return false;
    }

    /**
     * Works like showMessageView but passes a fresh map of room fields instead of
     * currentToast.extras, so the view sees only roomId, roomToken, inviteUrl, fromUid and
     * roomSource. Types other than 6 and 9 get no message data.
     */
    private boolean showRoomInviteView(String uuid, int notifyType, SpannableStringBuilder content, String avatar,
                            int sex, String nick, long uid, String roomId, String roomToken, String inviteUrl, String source, long duration) {

        if (null != currentToast && StringUtils.equal(uuid, currentToast.uuid)) {
            currentToast.fromUid = uid;
            currentToast.userSex = sex;
            MessageToastView messageToastView = new MessageToastView(mContext, this, currentToast.gameMessage);
            currentToast.view = messageToastView;
            messageToastView.setViewListener(this);
            if (notifyType == 6 || notifyType == 9) {
                Map<String, Object> params = new HashMap<>();
                params.put("roomId", roomId);
                params.put("roomToken", roomToken);
                params.put("inviteUrl", inviteUrl);
                params.put("fromUid", uid);
                params.put("roomSource", source);
                messageToastView.setExtras(params);

                messageToastView.setMessageData(notifyType, content, nick, avatar, sex);
            }
            mWindowMgr.addExtLayerContent(messageToastView);
            DeviceManager.fullScreenOffsetView(getEnvironment().getContext(), messageToastView);

            if(uid != 0 && uid != AccountUtil.getUid() ) {
                loadFriendInfo(uid, new Function1<Integer, Unit>() {
                    @Override
                    public Unit invoke(Integer inviteRole) {
                        reportToastShow(notifyType);
                        return null;
                    }
                });
            }else {
                reportToastShow(notifyType);
            }

            playNotifyVoice();
            YYTaskExecutor.removeRunnableFromMainThread(dismissRunnable);
            YYTaskExecutor.postToMainThread(dismissRunnable, duration);
            return true;
        }
        MLog.debug(TAG, "handleShowFloatToast ignore, currentFloatData is null or uuid not equal");
        return false;
    }

    /**
     * Sends a one-uid request through the global NotificationCenter, with an InviteSideListener
     * built from this controller and the callback. Whether and when callback runs depends on that
     * listener.
     */
    private void loadFriendInfo(long fromUid, final Function1<Integer, Unit> callback) {
        List<Long> uids = new ArrayList<>(1);

        uids.add(fromUid);

        // 查询到邀请关系后更新浮层样式并回调
        FriendListViewModel.UidRequest request = new FriendListViewModel.UidRequest(
                new InviteSideListener(this, callback), uids);

        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.notifIdThirteenth, request));
    }

    /**
     * A from value of 1 marks the user as inviter; any other value marks invitee. The role is
     * stored for reportToastShow and onStartGame, and the view style switches to match. If there
     * is no current MessageToastView, nothing changes and callback is not invoked.
     */
    void setInviteSide(int from, Function1<Integer, Unit> callback) {
        if(currentToast == null || currentToast.view == null) {
            return;
        }

        View v = currentToast.view;
        if(v instanceof MessageToastView) {
            MessageToastView messageToastView1 = ((MessageToastView) v);
            if(1 == from) {
                currentToast.inviteRole = 1;
                messageToastView1.showInviterStyle();
                callback.invoke(currentToast.inviteRole);
            } else {
                currentToast.inviteRole = 0;
                messageToastView1.showInviteeStyle();
                callback.invoke(currentToast.inviteRole);
            }
        }
    }

    /**
     * With priority enabled, the next queued entry is polled one second after the hide; with it
     * disabled the queue is left as is.
     */
    private void hideAndAdvance() {
        if (isToastPriorityEnabled()) {
            hideCurrentToast(true);
        } else {
            hideCurrentToast(false);
        }
    }

    /**
     * Clears only an entry that never got a view: a profile load for the current entry that failed
     * or came back empty. A toast already on screen, or a newer entry, is left alone.
     */
    private void dropPendingToast(String uuid) {
        if (null != currentToast && StringUtils.equal(uuid, currentToast.uuid) && null == currentToast.view) {
            hideAndAdvance();
        }
    }

    /**
     * Removes the view and clears currentToast. Under AB group A it also sends the sit-down float
     * hide for push type 3 and clears pushInfo. With showNext, a poll is posted for 1000 ms later,
     * even when nothing was shown.
     */
    private void hideCurrentToast(boolean showNext) {
        MLog.debug(TAG, "hideFloatToastView turnNext:" + showNext);
        if (null != currentToast) {
            View view = currentToast.view;
            if (null != view) {
                mWindowMgr.removeExtLayerContent(view);
                currentToast.view = null;
            }
            // The AB group is checked on every hide. Outside group A, pushInfo is not cleared here
            // and no hide message is sent.
            if (NAB.A.equals(NewABDefine.CHANNEL_TAB_NOTIFY.getTest())) {
                if (currentToast.pushInfo != null && currentToast.pushInfo.getPushType() == 3) {
                    Message message = Message.obtain();
                    message.what = ImBaseMsgDef.MSG_CHANNEL_SIT_DOWN_FLOAT_LAYER_HIDE;
                    message.obj = currentToast.pushInfo.getImgUrl();
                    sendMessage(message);
                }
                currentToast.pushInfo = null;
            }
            currentToast = null;
        }

        if (showNext) {
            YYTaskExecutor.postToMainThread(() -> {
                enqueueToast(toastQueue.poll());
            }, 1000L);
        }
    }

    /**
     * Reads currentToast, so it must run while the reported entry is still current. For game
     * invites, inviteRole 0 reports user_type 2 and 1 reports user_type 1.
     */
    private void reportToastShow(int notifyType) {
        if (null == currentToast) {
            return;
        }

        final String gid = (currentToast.gameMessage == null) ? "" : currentToast.gameMessage.getGameId();
        if (notifyType == 0) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20042069").put("function_id", "home_game_invite_show")
                .put("gid",gid).put("is_ai", SystemUtils.isAI(currentToast.fromUid) ? "1" : "2"));
            
            if (currentToast.inviteRole == 0) {
                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024017").put("function_id", "show")
                    .put("location", "1").put("message_type", "im_pk_game").put("user_type", "2")
                    .put("push_uid", String.valueOf(currentToast.fromUid))
                    .put("source", String.valueOf(currentToast.gameMessage == null ? -1 : currentToast.gameMessage.getSource())));
            } else if (currentToast.inviteRole == 1) {
                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024017").put("function_id", "show")
                    .put("location", "1").put("message_type", "im_pk_game").put("user_type", "1")
                    .put("push_uid", String.valueOf(currentToast.fromUid))
                    .put("source", String.valueOf(currentToast.gameMessage == null ? -1 : currentToast.gameMessage.getSource())));
            }
        } else if (notifyType == 1) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024017").put("function_id", "show")
                .put("location", "1").put("message_type", "friend").put("location", "1")
                .put("push_uid", String.valueOf(currentToast.fromUid))
                .put("source", String.valueOf(currentToast.gameMessage == null ? -1 : currentToast.gameMessage.getSource())));
        } else if (notifyType == 2) {
            UserInfoKS mUser = ((UserInfoModule)KvoModuleManager.getModule(UserInfoModule.class)).getUserInfo(AccountUtil.getUid(), null);
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20027465").put("page", "fipped").put("event", "show")
                .put("event_id","1011")
                .put("act_uid", String.valueOf(currentToast.fromUid))
                .put("uid_sex", String.valueOf(mUser.getSex()))
                .put("act_uid_sex", String.valueOf(currentToast.userSex))
                .put("filter_sex", HiidoHelper.getFilterSexStr())
                .put("source", String.valueOf(currentToast.gameMessage == null ? -1 : currentToast.gameMessage.getSource())));
        } else if (notifyType == 6) {
            Map<String, Object> extras = currentToast.extras;
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024017").put("function_id", "show")
                .put("message_type", "chatroom_message").put("location", "1")
                .put("push_uid", String.valueOf(currentToast.fromUid) )
                .put("source", extras == null ? "" : String.valueOf(extras.get("source"))));
        } else if (notifyType == 9) {
            Map<String, Object> extras = currentToast.extras;
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024017").put("function_id", "show")
                .put("message_type", "channel_message").put("location", "1")
                .put("push_uid", String.valueOf(currentToast.fromUid) )
                .put("source", extras == null ? "" : String.valueOf(extras.get("source"))));
        } else if (notifyType == 10) {
            Map<String, Object> extras = currentToast.extras;
            int from = 0;
            if (null != extras) {
                Object fromObj = extras.get("channel_toast_from");
                if (fromObj instanceof Integer) {
                    from = (int) fromObj;
                }
            }
            // Only channel toasts that came with arg1 equal to 1 report the guide show event;
            // other origins report nothing.
            if (from == 1) {
                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20028823").put("function_id", "channelpg_invite_guide_show"));
            }
        } else if (notifyType == 11) {
            //notify弹窗埋点
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024017").put("function_id", "show")
                .put("message_type", "load_success").put("location", "1").put("gid", currentToast.deepLinkGameId)
                .put("push_uid", String.valueOf(currentToast.fromUid))
                .put("source", String.valueOf(currentToast.gameMessage == null ? -1 : currentToast.gameMessage.getSource())));
        }
    }

    /**
     * Reports click events and hides the toast before acting, so the toast closes even when the
     * game cannot start. Time-limit type 1 checks that the invite still exists, then accepts or
     * downloads first. Type 2 accepts through the independent-game service when the game is valid,
     * or starts a download. Other values stop after the checks.
     */
    @Override
    public void onStartGame(GameMessageModel gameMessage) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "startGame");
        }

        if (null != currentToast) {
            if (currentToast.fromUid != 0 && currentToast.inviteRole == 0) {
                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024017").put("function_id", "click_ok")
                    .put("message_type", "im_pk_game").put("location", "1").put("user_type", "2")
                    .put("push_uid", String.valueOf(currentToast.fromUid))
                    .put("source", String.valueOf(currentToast.gameMessage == null ? -1 : currentToast.gameMessage.getSource())));
            } else if (currentToast.fromUid != 0 && currentToast.inviteRole == 1) {
                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024017").put("function_id", "click_ok")
                    .put("message_type", "im_pk_game").put("location", "1").put("user_type", "1")
                    .put("push_uid", String.valueOf(currentToast.fromUid))
                    .put("source", String.valueOf(currentToast.gameMessage == null ? -1 : currentToast.gameMessage.getSource())));
            }
            final String gid = (currentToast.gameMessage == null) ? "" : currentToast.gameMessage.getGameId();
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20042069").put("function_id", "home_game_invite_click")
                    .put("gid", gid).put("is_ai", SystemUtils.isAI(currentToast.fromUid) ? "1" : "2"));
        }

        hideAndAdvance();

        if (gameMessage == null) {
            return;
        }

        // 邀请已不存在时不可进入游戏
        if (gameMessage.getGameTimeLimitType() == 1) {
            // An invite that no longer exists shows the cancelled tip and stops before any game
            // lookup.
            IGameInviteService inviteService =
                (IGameInviteService) getServiceManager().getService(IGameInviteService.class);
            if (!inviteService.isGameInviteExist(gameMessage.getPkId())) {
                ToastUtils.showToast(mContext, ResourceUtils.getString(R.string.im_invitation_canceled_tips), 1);
                return;
            }
        }

        IGameInfoService gameInfoService =
            (IGameInfoService) getServiceManager().getService(IGameInfoService.class);
        if (gameInfoService == null) {
            return;
        }
        GameInfo gameInfo = gameInfoService.getGameInfoByGid(gameMessage.getGameId());
        if (gameInfo == null) {
            showGameInvalidToast();
            return;
        }
        IUserInfoService userInfoService =
            (IUserInfoService) getServiceManager().getService(IUserInfoService.class);
        if (userInfoService == null) {
            return;
        }

        // The signed-in user's cached profile supplies the sex, nick and avatar in the accept
        // request; without it the invalid-game tip is shown.
        final UserInfoBean userInfo = userInfoService.getUserInfo(AccountUtil.getUid(), null);
        if (userInfo == null) {
            showGameInvalidToast();
            return;
        }

        IGameService gameService =
            (IGameService) getServiceManager().getService(IGameService.class);
        final IGameInviteService inviteService =
            (IGameInviteService) getServiceManager().getService(IGameInviteService.class);
        if (gameService == null) {
            return;
        }
        if (inviteService == null) {
            return;
        }

        final boolean gameValid = gameService.isGameValid(gameInfo);

        if (gameMessage.getGameTimeLimitType() == 1) {
            int windowType = getCurrentWindow().getWindowType();
            // Window type 106 sends the accept even for an invalid game. In any other window an
            // invalid game is downloaded first.
            if (!gameValid && windowType != 106) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "startGame download gameId=%s", gameInfo.getGid());
                }
                // For a shadow invite the download goes through NEW_USER_SHADOW_AI_GAME_DOWNLOAD,
                // and the accept is sent only if that callback reports success for the same gid. A
                // non-shadow invite only starts the download, and no accept is sent here.
                if (gameMessage.getShadowUid() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("game_id", gameInfo.gid);
                    Message message = new Message();
                    message.setData(bundle);
                    message.what = GrowthMsgDef.NEW_USER_SHADOW_AI_GAME_DOWNLOAD;
                    message.obj = new IGameDownloadCallback() {
                        @Override
                        public void onResult(String gid, boolean success) {
                            if (success && StringUtils.equal(gid, gameInfo.gid)) {
                                sendPkAccept(gameMessage, userInfo, inviteService, gameInfo);
                            }
                        }
                    };
                    MsgDispatcher.getInstance().sendMessage(message);

                } else {
                    NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.IM_ENTER_FROM_PUSH, gameMessage));
                    gameInfo.downloadInfo.setFrom(GameDownloadInfo.DownloadFrom.im);
                    gameService.downloadGame(gameInfo);
                }
            } else {
                sendPkAccept(gameMessage, userInfo, inviteService, gameInfo);
            }

        } else if (gameMessage.getGameTimeLimitType() == 2) {
            // The independent-game accept runs only for a valid game. Its success joins with an
            // IndieGamePlayContext and removes the invite; a failure shows a tip for the result
            // code.
            if (gameValid) {
                ((IGameInviteService)getServiceManager().getService(IGameInviteService.class))
                    .getMsgInviteService().indepGameAccept(gameMessage.getRoomId(), new IIndepGameAcceptCallback() {
                    @Override
                    public void onIndepGameAcceptSuccess(String roomId) {
                        IndieGamePlayContext context =
                            new IndieGamePlayContext.Builder(GameContextDef.JoinFrom.FROM_NOTIFY)
                                .roomId(gameMessage.getRoomId())
                                .payload(gameMessage.getInfoPayload())
                                .build();
                        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20028013").put("function_id", "4")
                            .put("gid", gameMessage.getGameId()));

                        ((IGameCenterService)getServiceManager().getService(IGameCenterService.class))
                            .joinGame(gameInfo, context);
                        ((IGameInviteService)getServiceManager().getService(IGameInviteService.class))
                            .removeGameInvite(gameMessage.getPkId());
                    }

                    @Override
                    public void onIndepGameAcceptFail(long resCode, String resReason) {
                        TeamInviteResCodeHelper.showToast(resCode);
                    }
                });
            } else {
                ToastUtils.showToast(RuntimeContext.sApplicationContext,
                    ResourceUtils.getString(R.string.tips_game_start_download), 1);

                NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.IM_ENTER_FROM_PUSH, gameMessage));
                gameInfo.downloadInfo.setFrom(GameDownloadInfo.DownloadFrom.im);
                gameService.downloadGame(gameInfo);
            }
        }
    }

    /**
     * Posted to the main thread because callers may run on response threads.
     */
    private void showGameInvalidToast() {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(mContext, ResourceUtils.getString(R.string.game_invalid), 200);
            }
        });
    }

    /**
     * Builds the accept request from the signed-in profile and the game version. If checkBean
     * rejects it, nothing is sent and the invite stays. Team invites go through teamImInviteAccept
     * and others through pkGameImPkAcceptReq; the listeners' reply handlers call
     * handleInviteAcceptRes. The invite is removed locally right after sending, not after the
     * reply.
     */
    private void sendPkAccept(GameMessageModel model, UserInfoBean userInfo,
        IGameInviteService inviteService, GameInfo gameInfo) {

        IMPKAcceptReqBean req =
            IMPKAcceptReqBean.newBuilder().pk_id(model.getPkId())
                .accept(true)
                .isGoldGame(model.isGoldGame())
                .my_sex(userInfo.getSex())
                .my_nick(userInfo.getNick())
                .my_pic_url(userInfo.getAvatar())
                .gameVersion(gameInfo.getModulerVer()).build();
        if (!IMPKAcceptReqBean.checkBean(req)) {
            showGameInvalidToast();
            return;
        }

        if (model.isFromTeamInvite()) {
            if (inviteService.getGameTeamInviteService() != null) {
                inviteService.getGameTeamInviteService().teamImInviteAccept(
                    gameInfo.getGid(), model.getGameTemplate(),
                    model.getTeamId(), true,
                    model.getFromUserId(),
                    new TeamGameInviteListener(model));
            }
        } else {
            if (inviteService.getPkGameInviteService() != null) {
                inviteService.getPkGameInviteService().pkGameImPkAcceptReq(req, new PkGameListener(model));
            }
        }

        ((IGameInviteService) getServiceManager().getService(IGameInviteService.class))
            .removeGameInvite(model.getPkId());
    }

    @Override
    public void onOpenImRoom(int action) {
        if (null == currentToast) {
            return;
        }

        if (action == 2) {
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isReturnToWemeet", true);
            bundle.putBoolean("isFromWemeetMatch", true);
            bundle.putLong("target_uid", currentToast.userId);
            bundle.putInt("im_page_source", 8);
            message.setData(bundle);
            message.what = BaseMsgDef.IM_ROOM_SHOW;
            sendMessageSync(message);

            Message message1 = Message.obtain();
            message1.what = SocialBaseMsgDef.WEMEET_MATCH_NOTIFICATION_CLICKED;
            message1.obj = currentToast.userId;
            sendMessage(message1);
            UserInfoKS mUser = ((UserInfoModule)KvoModuleManager.getModule(UserInfoModule.class)).getUserInfo(AccountUtil.getUid(), null);
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20027465").put("page", "fipped").put("event", "click")
                .put("event_id","1011").put("act_uid", String.valueOf(currentToast.userId))
                .put("uid_sex", String.valueOf(mUser.getSex())).put("act_uid_sex", String.valueOf(currentToast.userSex)).put("filter_sex", HiidoHelper.getFilterSexStr()));

        } else {
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putLong("target_uid", currentToast.userId);
            bundle.putInt("im_page_source", 8);
            message.setData(bundle);
            message.what = BaseMsgDef.IM_ROOM_SHOW;
            sendMessageSync(message);
        }
        hideAndAdvance();
    }

    @Override
    public void onJoinChatRoom(String roomId, String roomToken, long fromUid, String gid) {
        if (null == currentToast) {
            return;
        }
        if("hago.amongus".equals(gid)){
            final IAmongUsService service = getServiceManager().getService(IAmongUsService.class);
            service.getSimpleTeamUpRoomStatus(roomId, new ITeamUpRoomSimpleCallback() {
                @Override
                public void onResult(boolean havePeople) {
                    if(havePeople){
                        enterChatRoom(roomId, roomToken, fromUid);
                    }else{
                        AmongUsUtil.toAmongUsPage(null);
                    }
                }
            });
        }else {
            enterChatRoom(roomId, roomToken, fromUid);
        }
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024017").put("function_id", "click_ok")
            .put("message_type", "chatroom_message").put("location", "1")
            .put("push_uid", String.valueOf(currentToast.fromUid) )
            .put("source", String.valueOf(currentToast.gameMessage == null ? -1 : currentToast.gameMessage.getSource())));

        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023799").put("function_id", "chat_invite_click")
            .put("act_uid", String.valueOf(currentToast.userId)).put("room_id",roomId));
        hideAndAdvance();
    }

    /**
     * Entry source 6, with isInvited set and fromUid passed to showTipsUis.
     */
    private void enterChatRoom(String roomId, String roomToken, long fromUid){
        EnterParam enterParam = EnterParam.of(roomId)
            .pwdToken(roomToken)
            .entry(6)
            .showTipsUis(fromUid)
            .isInvited(true)
            .build();
        ((IRoomService) ServiceManagerProxy.getServiceManager().getService(IRoomService.class)).enterRoom(enterParam);
    }

    @Override
    public void onEnterChannel(String channelId, String roomToken, int roomSource) {
        EnterParam.Builder enterParamBuild = EnterParam.of(channelId).pwdToken(roomToken);
        int enterFrom = 6;

        if (null != currentToast && null != currentToast.extras) {

            Object token = currentToast.extras.get("token");
            if (token instanceof String && !TextUtils.isEmpty((String)token)) {
                enterParamBuild.putExtra("token", token);
            }

            Object enterFromObj = currentToast.extras.get("channel_enter_from");
            if (enterFromObj instanceof Integer) {
                enterFrom = (int)enterFromObj;
            }
        }

        enterParamBuild.entry(enterFrom);
        EnterParam enterParam = enterParamBuild.build();
        ((IRoomService) ServiceManagerProxy.getServiceManager().getService(IRoomService.class)).enterRoom(enterParam);

        reportToastClick(channelId, roomSource);
        hideAndAdvance();
    }

    @Override
    public void onPlayDeepLinkGame(GameContextDef.JoinFrom joinFrom) {
        if (null == currentToast) {
            return;
        }

        if (StringUtils.isNotEmpty(currentToast.deepLinkGameId)) {
            final GameInfo gameInfo = ((IGameInfoService)getServiceManager().getService(IGameInfoService.class)).getGameInfoByGid(currentToast.deepLinkGameId);
            if (gameInfo != null) {
                ((IGameCenterService)getServiceManager().getService(IGameCenterService.class))
                    .startJoinGameFlow(gameInfo, GameContextDef.JoinFrom.FROM_DEEP_LINK);
            }

            //notify弹窗点击浮层按钮 埋点
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024017").put("function_id", "click_ok")
                .put("message_type", "load_success").put("location", "1").put("gid", currentToast.deepLinkGameId).put("push_uid", "0")
                .put("source", String.valueOf(currentToast.gameMessage == null ? -1 : currentToast.gameMessage.getSource())));

            currentToast.deepLinkGameId = null;

            hideAndAdvance();
        }
    }

    @Override
    public void onGotoGameTab() {
        if(null == currentToast) {
            return;
        }
        if (currentToast.payload instanceof NotifyPushChannelToastInfo) {
            NotifyPushChannelToastInfo channelToastInfo = (NotifyPushChannelToastInfo)currentToast.payload;
            EnterParam param = EnterParam.obtain(channelToastInfo.getChannelId(), 39);
            param.setExtra("key_guide_game_id", channelToastInfo.getGameId());
            MsgDispatcher.getInstance().sendMessage(AppbaseMsgDef.ChannelMsgDef.OFFICIAL_MSG_GAME_USER_ENTER_CHANNEL
                , 2, -1, param);
        }
    }

    @Override
    public void onOpenUrl(String jumpUrl) {
        IWebService service = getServiceManager().getService(IWebService.class);
        service.loadUrl(jumpUrl, "");
    }

    @Override
    public void onOpenDeeplink(String deeplink) {
        IYYUriService service = getServiceManager().getService(IYYUriService.class);
        service.handleUriString(deeplink);
    }

    @Override
    public void onChooseInterestLabel() {
        IInterestLabelService service = ServiceManagerProxy.getService(IInterestLabelService.class);
        service.openChooseInterestLabel(1, null);
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025571")
                .put("function_id", "push_click")
                .put("push_source", "20210325"));
    }

    /**
     * Runs only for entries whose extras hold an Integer channel_toast_from: channel toasts and
     * follow-room toasts. Source 10 with origin 1 records the ChannelInviteMgr click. Source 9
     * reports the follow-room click only for origin 2, and nothing otherwise. Any other source
     * reports room_invite_success with the channel's plugin id.
     */
    public void reportToastClick(String roomId, int from) {

        if(null == currentToast || null == currentToast.extras) {
            return;
        }

        Object fromObj = currentToast.extras.get("channel_toast_from");
        if (!(fromObj instanceof Integer)) {
            return;
        }

        int channelToastFrom = (int)fromObj;

        if(from == 10 && channelToastFrom == 1) {
            ChannelInviteMgr.onChannelClick();
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20028823").put("function_id", "channelpg_invite_guide_click"));
        } else if(from == 9) {
            if (channelToastFrom == 2) {
                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20028823").put("function_id", "emain_active_notify_click")
                    .put("gid", (String) currentToast.extras.get("gid")).put("room_id", (String) currentToast.extras.get("roomId")).put("token", (String)currentToast.extras.get("token")));
            }
        }else {
            IChannel channel = ((IChannelCenterService)ServiceManagerProxy.getServiceManager().getService(IChannelCenterService.class)).getChannel(roomId);
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20028823").put("function_id", "room_invite_success")
                .put("room_id", roomId)
                .put("invite_friend_enter", "9")
                .put("invite_id", AccountUtil.getUid() + "")
                .put("app_type", "8")
                .put("mode_key", RuntimeContext.useOldRoom() ? "1" : "2")
                .put("gid", getChannelPluginId(channel)));
        }
    }

    /**
     * Returns an empty string when the channel, its plugin service, the plugin data or the plugin
     * id is missing.
     */
    public String getChannelPluginId(IChannel channel) {
        if (channel == null || channel.getPluginService() == null) {
            return "";
        }
        ChannelPluginData pluginData = channel.getPluginService().getCurPluginData();
        if (pluginData == null) {
            return "";
        }
        return pluginData.getPluginId() == null ? "" : pluginData.getPluginId();
    }

    /**
     * Builds player info for both sides and starts the game; isAccept false does nothing. Profiles
     * are read from the cache at once, and callbacks update selfInfo or friendInfo if they run
     * later. Team invites start a team match, game mode 7 (marked 2v2) matches with the friend
     * info, and other games join a PK context with both users' info.
     */
    private void handleInviteAcceptRes(GameMessageModel gameMessage, String gameId, boolean isAccept,
            String gameUrl, String roomId, String teamId, int multiModeCode, String pkId, boolean isGoldGame,
            String extendFromH5) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onImInviteAcceptRes gameId=%s, isAccept=%b", gameId, isAccept);
        }
        if (gameMessage == null) {
            return;
        }
        IGameInfoService gameInfoService =
            (IGameInfoService) getServiceManager().getService(IGameInfoService.class);
        if (gameInfoService == null) return;

        GameInfo gameInfo = gameInfoService.getGameInfoByGid(gameId);
        if (isAccept) {
            IUserInfoService userInfoService =
                (IUserInfoService) getServiceManager().getService(IUserInfoService.class);
            if (userInfoService == null) return;

            // temp is the real sender and shadowUid its shadow. friendInfo keeps the real uid,
            // while the profile data may come from the shadow.
            final long temp = gameMessage.getFromUserId();
            final long shadowUid = gameMessage.getShadowUid();

            final UserInfoKS selfInfo = new UserInfoKS();
            selfInfo.uid = AccountUtil.getUid();
            final UserInfoKS friendInfo = new UserInfoKS();
            friendInfo.uid = temp;
            friendInfo.shadowUid = shadowUid;

            // 加载自己的用户信息
            UserInfoBean tempSelf = userInfoService.getUserInfo(AccountUtil.getUid(), new OnProfileListCallback() {
                @Override
                public void onUISuccess(List<UserInfoBean> list) {
                    if (list == null) return;

                    for (UserInfoBean bean : list) {
                        if (bean.getUid() == selfInfo.getUid()) {
                            selfInfo.update(bean);
                            break;
                        }
                    }
                }

                @Override
                public void onError(@Nullable Call call, @Nullable Exception e, int i) {
                }

                @Override
                public void onResponseError(int i, @Nullable String s, @Nullable String s1) {
                }
            });

            // 存在影子聊天
            UserInfoBean tempFriend = null;
            if (shadowUid != 0) {
                UserInfoBean tempShadow = userInfoService.getUserInfo(shadowUid, new OnProfileListCallback() {
                    @Override
                    public void onUISuccess(List<UserInfoBean> list) {
                        if (list == null) return;

                        for (UserInfoBean bean : list) {
                            if (bean.getUid() == shadowUid) {
                                friendInfo.update(bean);
                                friendInfo.setUid(temp);
                                friendInfo.setShadowUid(shadowUid);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(@Nullable Call call, @Nullable Exception exception, int i) {
                    }

                    @Override
                    public void onResponseError(int i, @Nullable String s, @Nullable String s1) {
                    }
                });

                // The shadow's cached profile is copied and re-labelled with the real sender's
                // uid, with the shadow uid kept alongside it.
                if(tempShadow != null) {
                    tempFriend = new UserInfoBean(tempShadow);
                    tempFriend.setUid(temp);
                    tempFriend.setShadowUid(shadowUid);
                }
            }
            else {
                // 加载好友信息
                tempFriend = userInfoService.getUserInfo(temp, new OnProfileListCallback() {
                    @Override
                    public void onUISuccess(List<UserInfoBean> list) {
                        if (list == null) return;

                        for (UserInfoBean bean : list) {
                            if (bean.getUid() == friendInfo.getUid()) {
                                friendInfo.update(bean);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(@Nullable Call call, @Nullable Exception e, int i) {
                    }

                    @Override
                    public void onResponseError(int i, @Nullable String s, @Nullable String s1) {
                    }
                });
            }

            // A cached profile missing a nick or avatar is filled from the name and avatar carried
            // in the invite message.
            if( null != tempFriend ) {
                if (StringUtils.isEmpty(tempFriend.getNick())) {
                    tempFriend.setNick(gameMessage.getFromUserName());
                }

                if (StringUtils.isEmpty(tempFriend.getAvatar())) {
                    tempFriend.setAvatar(gameMessage.getFromUserAvatar());
                }
            }

            // A missing profile shows the invalid-game tip on the main thread, but the game start
            // below still goes ahead.
            if ( tempSelf == null || tempFriend == null ) {
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(mContext, ResourceUtils.getString(R.string.game_invalid), 200);
                    }
                });
            }

            selfInfo.update(tempSelf);
            friendInfo.update(tempFriend);

            // In window type 100 only a log line naming the chat session being left is written.
            if(getCurrentWindow().getWindowType() == 100) {
                ImService service = (ImService) getServiceManager().getService(ImService.class);
                if(null != service && MLog.isLogLevelBlowInfo()) {
                    MLog.info("JoinRoom", "浮窗跳转离开Room:" + Utils.getSessionId(AccountUtil.getUid(), service.getCurrChatUid()));
                }
            }

            // Team invites start a team match with the team id, the multi mode code, the inviter
            // uid and the coin-game marker.
            if (gameMessage.isFromTeamInvite()) {
                GameTeamMatchContext gameContext =
                    new GameTeamMatchContext(GameContextDef.JoinFrom.FROM_NOTIFY);

                gameContext.setGameInfo(gameInfo);
                gameContext.setMultiModeCode(multiModeCode);
                gameContext.setTeamId(teamId);
                gameContext.setInviteUid(gameMessage.getFromUserId());
                gameContext.addExtendValue("coins_game_from_invite", true);
                ((IGameCenterService)getServiceManager().getService(IGameCenterService.class))
                    .teamMatchGame(gameInfo, gameContext);
            } else {
                if (gameInfo.getGameMode() == 7) { // 2v2
                    Game2V2MatchContext gameContext = new Game2V2MatchContext(GameContextDef.JoinFrom.FROM_NOTIFY);
                    if(gameInfo.getExt() != null) {
                        gameContext.addAllKV(gameInfo.getExt());
                    }
                    gameContext.setPkId(pkId);
                    gameContext.setFriendUserInfo(friendInfo);
                    ((IGameCenterService)getServiceManager().getService(IGameCenterService.class))
                            .matchGame(gameInfo, gameContext, null);
                } else {
                    GamePlayContext gameContext = new PkGamePlayContext(GameContextDef.JoinFrom.FROM_NOTIFY);
                    gameContext.setGameUrl(gameUrl);
                    gameContext.setGameInfo(gameInfo);
                    gameContext.setRoomId(roomId);

                    gameContext.updateUserInfo(friendInfo.uid, friendInfo);
                    gameContext.updateUserInfo(selfInfo.uid, selfInfo);
                    gameContext.addExtendValue("isGoldGame", isGoldGame);
                    gameContext.addExtendValue("game_from", GameContextDef.GameFrom.GAME_ACCEPT_GAME.getId());
                    gameContext.addExtendValue("extend_from_h5", extendFromH5);
                    ((IGameCenterService)getServiceManager().getService(IGameCenterService.class))
                            .joinGame(gameInfo, gameContext);
                }

            }
        }
    }

    @Override
    public void onToastShown() {
        if (null == currentToast) {
            return;
        }

        if (isGameInviteType(currentToast.notifyType)) {
            vibrateDevice();
        }
    }

    @Override
    public void onDismiss(MessageToastView view) {
        hideAndAdvance();
    }

    @Override
    public void onTouchUp(MessageToastView view) {
        YYTaskExecutor.removeRunnableFromMainThread(dismissRunnable);
        YYTaskExecutor.postToMainThread(dismissRunnable, 5000L);
    }

    @Override
    public void onTouchDown(MessageToastView view) {
        YYTaskExecutor.removeRunnableFromMainThread(dismissRunnable);
    }

    @Override
    public void onTouchCancel(MessageToastView view) {
        YYTaskExecutor.removeRunnableFromMainThread(dismissRunnable);
        YYTaskExecutor.postToMainThread(dismissRunnable, 5000L);
    }

    /**
     * Registered in the constructor. Preloading or exiting a game hides the toast, so an invite
     * toast does not sit over or outlive a game.
     */
    GameLifeWrapper gameLifeListener = new GameLifeWrapper() {
        @Override
        public void onPreloadGame(GamePlayContext context) {
            super.onPreloadGame(context);

            hideAndAdvance();
        }

        @Override
        public void onGameExited(GamePlayContext context, int exitFrom) {
            super.onGameExited(context, exitFrom);

            // 退出游戏的时候,需要把toast 消除掉
            hideAndAdvance();
        }
    };

    /**
     * Only match start hides the toast; the other two callbacks do nothing.
     */
    IMatchGameLifecycle matchLifecycleListener = new IMatchGameLifecycle() {
        @Override
        public void prepareGameMatch(GameInfo gameInfo, GameMatchContext gameContext) {

        }

        @Override
        public void onGameMatchStart(GameInfo gameInfo, GameMatchContext gameContext) {
            hideAndAdvance();
        }

        @Override
        public void onMatchFinish(GameInfo gameInfo, GameMatchContext gameContext, int retCode) {

        }
    };

    /**
     * Plays the notifyToastVoice sound after each view built by showMessageView or
     * showRoomInviteView is attached.
     */
    private void playNotifyVoice() {
        IGameAudioService gameAudioService = (IGameAudioService)getServiceManager().getService(IGameAudioService.class);
        gameAudioService.play("notifyToastVoice");
    }

    private boolean isGameInviteType(int type) {
        return type == 0;
    }

    /**
     * Vibrates for 200 ms, using VibrationEffect from API 26 and the older call below that. Any
     * exception, such as a missing permission, is logged instead of thrown.
     */
    private void vibrateDevice() {
        try {
            Vibrator mVibrator = SystemServiceUtils.getVibrator(mContext);
            int time = 200;
            if (mVibrator != null) {
                if (Build.VERSION.SDK_INT >= 26) {
                    mVibrator.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    mVibrator.vibrate(time);
                }
            }
        } catch(Exception e) {
            MLog.error(TAG, e);
        }
    }

    /**
     * One queued or shown toast. Which fields are filled depends on the handleMessage branch that
     * created it.
     */
    static class ToastData {
        /**
         * Built from the creation time in milliseconds. Builders and callbacks compare it with
         * currentToast.uuid to check that their work still targets the shown entry.
         */
        public final String uuid;
        public int notifyType;
        /**
         * The other user's id for match, quiz, invite and follow-room entries; onOpenImRoom opens
         * the chat with it.
         */
        public long userId = 0L;
        public ToastData() {
            uuid = "uuid_" + System.currentTimeMillis();
        }

        /**
         * Set only for game invites. Its presence is how the cancel and hide messages pick out
         * invite toasts.
         */
        @Nullable
        public GameMessageModel gameMessage;
        @Nullable
        public Map<String, Object> extras;
        /**
         * A NotifyPushChannelToastInfo, NotifyPushToastInfo or FloatNoticeInfo here routes
         * showToast to the matching builder; anything else falls back to notifyType.
         */
        @Nullable
        public Object payload;
        /**
         * Null until a builder attaches a view. dropPendingToast uses that to tell a pending entry
         * from a shown one.
         */
        @Nullable
        public View view;
        public String deepLinkGameId;
        /**
         * Kept only for push type 3 shown through showPushToastView; hideCurrentToast reads it and
         * clears it.
         */
        public NotifyPushToastInfo pushInfo;

        /**
         * Compared in enqueueToast and selectNextToast. A higher value wins, and an equal value
         * still replaces the current entry.
         */
        public int priority = 0;
        public long durationMs = 5000L;
        //以下为打点字段
        public int userSex;
        public int inviteRole;
        public long fromUid;
    }

    /**
     * Only the accept response does work. It passes isAccept as true and uses teamId as both the
     * team id and the pk id.
     */
    private class TeamGameInviteListener implements IIMTeamGameListener {
        private GameMessageModel gameMessage;

        public TeamGameInviteListener(GameMessageModel gameMessage) {
            this.gameMessage = gameMessage;
        }

        @Override
        public void onTeamGameImInviteSuccessRes(String gameId, String teamId, int multiModeCode) {
        }

        @Override
        public void onTeamGameImInviteFailRes(long resCode, String resReason) {
        }

        @Override
        public void onTeamGameImCancelSuccessRes(String gameId, long toUserId) {
        }

        @Override
        public void onTeamGameImCancelFailRes(long resCode) {
        }

        @Override
        public void onTeamGameImInviteAcceptRes(String gameId, String teamId, boolean isAccept, int multiModeCode) {
            handleInviteAcceptRes(gameMessage, gameId,
                true, null, null, teamId, multiModeCode,
                teamId, false,"");
        }

        @Override
        public void onTeamGameImInviteAcceptFailRes(String gameId, String teamId, boolean isAccept, long code) {
            // Needs the game info to handle the result code; a game missing from the cache skips
            // handling.
            IGameInfoService gService = (IGameInfoService) getServiceManager()
                .getService(IGameInfoService.class);

            GameInfo gameInfo = gService.getGameInfoByGid(gameId);
            if (gameInfo == null) {
                return;
            }
            TeamInviteResCodeHelper.handleResCode(code, mContext, NotifyPushToastController.this ,gameInfo);
        }

        @Override
        public void onTeamGameImAcceptNotify(String pkId, String toUid, int roomId, boolean isAccept) {

        }
    }

    /**
     * Only onPkAcceptRes does work; the other callbacks are empty.
     */
    private class PkGameListener implements IIMPKGameListener {

        private GameMessageModel gameMessage;

        public PkGameListener(GameMessageModel gameMessage) {
            this.gameMessage = gameMessage;
        }

        @Override
        public void onPkGameImPkRes(IMGameResBean imGameResBean) {
        }

        @Override
        public void onPkAcceptRes(final IMPKAcceptResBean acceptRes) {
            if (acceptRes == null || gameMessage == null) {
                return;
            }

            // An out-of-date invite hides the toast and shows the cancelled tip instead of
            // starting the game.
            if (acceptRes.getCode() == ERet.kRetErrImPkInviteOutOfDate.getValue()) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "onPkAcceptRes outOfDate");
                }
                hideAndAdvance();

                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(
                            NotifyPushToastController.this.mContext,
                            ResourceUtils.getString(R.string.im_invitation_canceled_tips),
                            0);
                    }
                });
                return;
            }

            // The game URL, room id and payload come from the response's resource; the team fields
            // stay null and 0.
            handleInviteAcceptRes(gameMessage, acceptRes.getGameId(), acceptRes.isAccept(),
                acceptRes.getResource().getUrl(), acceptRes.getResource().getRoomid(), null, 0,
                acceptRes.getPkId(), acceptRes.isGoldGame(), acceptRes.getResource().getPayload());
        }

        @Override
        public void onPKGameNotify(IMGamePkNotifyBean imGamePkNotifyBean) {
        }

        @Override
        public void onPKGameAccptNotify(IMGamePkAcceptNotifyBean imGamePkAcceptNotifyBean) {
        }

        @Override
        public void onPKGameCancelNotify(IMGamePkCancelNotifyBean imGamePkCancelNotifyBean) {
        }

        @Override
        public void onPkCancelRes() {
        }

        @Override
        public void onPkFail(BaseGameReqBean baseGameReqBean) {
        }
    }

    /**
     * Runs only on the window named HomePageNew (case-insensitive); elsewhere the message is
     * dropped with no entry and no report. It uses notifyType 9, so the toast goes through the
     * channel-invite path, where the avatar and nick come from the loaded profile. The show event
     * is reported even if the toast never appears.
     */
    private void showFollowActiveRoom(Message message) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "showFollowMostActiveRoomNotify");
        }
        String windowName = getCurrentWindow().getName();
        if (!StringUtils.equalsIgnoreCase(windowName, "HomePageNew")) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "showFollowMostActiveRoomNotify is not HomePageWindow: " + windowName);
            }
            return;
        }

        ToastData data = new ToastData();
        data.notifyType = 9;
        data.extras = new ArrayMap<>();
        Bundle bundle1 = (Bundle) message.obj;
        data.userId = bundle1.getLong("uid", 0);
        data.extras.put("title", bundle1.getString("title", ""));
        data.extras.put("avatar", bundle1.getString("avatar", ""));
        data.extras.put("roomId", bundle1.getString("roomId", ""));
        data.extras.put("content", bundle1.getString("content", ""));
        data.extras.put("gid", bundle1.getString("gid", ""));
        data.extras.put("channel_toast_from", bundle1.getInt("channel_toast_from", -1));
        data.extras.put("token", bundle1.getString("token", ""));
        data.extras.put("channel_enter_from", 155);

        enqueueToast(data);

        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20028823").put("function_id", "emain_active_notify_show")
            .put("gid", bundle1.getString("gid", "")).put("room_id", bundle1.getString("roomId", ""))
            .put("token", bundle1.getString("token", "")));
    }
}
