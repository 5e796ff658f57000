/*
 * Turns push messages of type 48 into GamePushChatSession entries in the session list and handles
 * taps on them. Single-message and push notifications, carrying one message or a list, all pass
 * through onReceiveMessage. It drops other types and messages that lack a session id or jump URL.
 * It then creates or updates the session keyed by the message's session id, and may show a
 * floating toast while the app is in the foreground. A tap marks the entry read, saves it, opens
 * its jump URL and may clear a cached recommended-channel list; a long press offers ignore and
 * delete.
 */
package com.yy.im.session.presenter;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.notify.NotifyPushToastInfo;
import com.yy.appbase.service.IYYUriService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.utils.FP;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.SharedPreferencesUtils;
import com.yy.base.utils.StringUtils;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.Environment;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.ui.dialog.frame.DialogId;
import com.yy.framework.core.ui.dialog.popmenu.ButtonItem;
import com.yy.im.ImNotifyConst.ChatNotificationDef;
import com.yy.im.R;
import com.yy.im.localpush.PushTypeResolver;
import com.yy.im.model.ChatSession;
import com.yy.im.model.GamePushChatSession;
import com.yy.im.report.ImReport;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.util.ArrayList;
import java.util.List;

public class CommonMsgPushPresenter extends BaseSessionPresenter {

    private SessionConfig sessionConfig = new SessionConfig(0, 0);
    private SessionBean sessionSpec = new SessionBean(12, ImMessageDBBean.class, GamePushChatSession.class);
    private static final String TAG = "CommonMsgPushPresenter";

    @Override
    public void attach(Environment environment, SessionItemCallback listener) {
        super.attach(environment, listener);
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, this);
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_RECEIVE_PUSH_MESSAGE, this);
    }

    @Override
    public void notify(Notification notification) {
        if (notification.id == ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE) {
            Object data = notification.extObj;
            if (data instanceof ImMessageDBBean) {
                onReceiveMessage((ImMessageDBBean) data);
            } else if (data instanceof List) {
                // Elements are handled one by one in list order; an empty list does nothing.
                List<ImMessageDBBean> imMessageDBBeans = (List<ImMessageDBBean>) data;
                if (imMessageDBBeans.isEmpty()) {
                    return;
                }
                for (ImMessageDBBean msg : imMessageDBBeans) {
                    onReceiveMessage(msg);
                }
            }
        }else if(notification.id == ChatNotificationDef.IM_RECEIVE_PUSH_MESSAGE){
            Object data = notification.extObj;
            // The push notification accepts only a single message, not a list.
            if (data instanceof ImMessageDBBean) {
                onReceiveMessage((ImMessageDBBean) data);
            }
        }
    }

    @Override
    public void onItemClick(ChatSession session, View itemView, int section, int position) {
        super.onItemClick(session, itemView, section, position);
        // Local state is reset before updateSession, so the module stores the session already
        // marked read with its summary refreshed.
        session.setUnreadCount(0);
        GamePushChatSession chatSession = (GamePushChatSession) session;
        chatSession.getMessageBean().setRead(true);
        chatSession.refreshSummary();
        KvoModuleManager.getModule(ImModule.class).updateSession(session);
        String jumpUrl = chatSession.getMessageBean().getReserve1();
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "handleClickItem to jump Url: %s", jumpUrl);
        }
        ((IYYUriService) ServiceManagerProxy.getServiceManager().getService(IYYUriService.class)).handleUriString(jumpUrl);
        // The push type is derived from the jump URL and sent with reserve3 as the message id.
        String type = String.valueOf(PushTypeResolver.getPushType(jumpUrl));
        HiidoStatis.reportEventNow(HiidoEvent.obtain().eventId("20023781").put("function_id", "message_click").put("message_type", type).put("message_id",chatSession.getMessageBean().getReserve3()));
        // 点击的链接指向缓存中的推荐频道时清空缓存
        try {
            // If the URL carries a channelId that appears anywhere in the cached
            // "im_recom_channels" string, the whole cache is emptied. The check is a substring
            // match, so channel 12 also matches a cache holding 123.
            Uri uri = Uri.parse(jumpUrl);
            String channelId = uri.getQueryParameter("channelId");
            if (StringUtils.isNotEmpty(channelId)) {
                SharedPreferences preferences = SharedPreferencesUtils.getDefaultPrf();
                if (preferences != null) {
                    String cache = preferences.getString("im_recom_channels", "");
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "channel:%s, cache:%s", channelId, cache);
                    }
                    if (cache.contains(channelId)) {
                        preferences.edit().putString("im_recom_channels", "").apply();
                    }
                }
            }
        } catch (Exception e) {
            // Parsing failures are only logged; the navigation above has already happened.
            MLog.error(TAG, "parse uri exception");
        }
    }

    @Override
    public void onItemLongClick(ChatSession session, View itemView, int section, int position) {
        // Ignore is listed first and only when there are unread messages; delete is always
        // present.
        List<ButtonItem> buttonItems = new ArrayList<>();
        // Deleting reports action "1", removes the session through the module and broadcasts
        // IM_PUSH_SESSION_DELETED.
        ButtonItem delBtn = buildDeleteButton(() -> {
            ImReport.SessionClickReporter.reportAction(session, "1");
            KvoModuleManager.getModule(ImModule.class).deleteSession(session.getSessionId());
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.IM_PUSH_SESSION_DELETED));
        });
        ButtonItem ignoreBtn = new ButtonItem(ResourceUtils.getString(com.yy.im.R.string.tips_ignore), () -> {
            // Ignoring reports action "2" and broadcasts the session id; the count itself is not
            // changed here.
            ImReport.SessionClickReporter.reportAction(session, "2");
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.IM_IGNORE_SINGLE_SESSION_UNREAD,
                    session.getSessionId()));
        });
        if (session.getUnreadCount() > 0) {
            buttonItems.add(ignoreBtn);
        }
        buttonItems.add(delBtn);
        dialogLinkManager.showCommonPopupDialog(DialogId.GamePublicSessonButtonDialog, buttonItems, true, true);
    }

    @Override
    public long getSessionId3(ChatSession session) {
        return 0;
    }

    @Override
    public SessionConfig getDisplayConfig() {
        return sessionConfig;
    }

    @Override
    public SessionBean getBeanInfo() {
        return sessionSpec;
    }

    /**
     * Returns false only for an ImMessageDBBean of type 48. Null or any other object counts as
     * normal and is skipped by onReceiveMessage.
     */
    private boolean isNormalMessage(Object data) {
        if (data instanceof ImMessageDBBean) {
            return ((ImMessageDBBean) data).getMsgType() != 48;
        } else {
            return true;
        }
    }

    private void onReceiveMessage(final ImMessageDBBean messageDBBean) {
        if (isNormalMessage(messageDBBean)) {
            return;
        }
        // The session is built from this copy, while the jump URL check, toast flag and toast
        // fields read the original bean.
        ImMessageDBBean msg = ImMessageDBBean.copy(messageDBBean);
        // Messages with no session id, or with no jump URL in reserve1, are dropped; the latter
        // also logs an error.
        if (TextUtils.isEmpty(msg.getSessionId())) {
            return;
        }
        if (FP.empty(messageDBBean.getReserve1())) {
            MLog.error(TAG, "onReceiveImMessage but jumpUrl is null!!!!");
            return;
        }
        String sessionId = msg.getSessionId();
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onReceiveImMessage sessionId %s", sessionId);
        }
        ChatSession session = findSession(sessionId);
        // Both branches call addSession, for new and existing sessions alike.
        if (session == null) {
            session = new GamePushChatSession(msg);
            listener.addSession(session);
        } else {
            session.updateFromMessage(msg);
            listener.addSession(session);
        }
        // The toast needs the app in the foreground and reserve4 parsing as true; an absent or
        // unparsable value counts as false.
        if (RuntimeContext.sIsForeground && StringUtils.parseBoolean(messageDBBean.getReserve4(), false)) {
            showFloatToast(messageDBBean);
        }
        ImReport.SessionClickReporter.reportMessageShown(session);
    }


    /**
     * Packs the message fields into a NotifyPushToastInfo: reserve1 as jump URI, reserve2 as
     * title, plus content, image and source, with the button text from im_push_join. The info
     * travels in a Bundle under "base_toast_info_type" inside a MSG_SHOW_NOTIFY_TOAST message sent
     * through MsgDispatcher.
     */
    private void showFloatToast(ImMessageDBBean imMessageDBBean) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "need showFloatView!!!!");
        }
        Message message = Message.obtain();
        message.what = BaseMsgDef.MSG_SHOW_NOTIFY_TOAST;
        NotifyPushToastInfo notifyPushToastInfo = new NotifyPushToastInfo();
        notifyPushToastInfo.setJumpType(10000);
        notifyPushToastInfo.setPushType(10000);
        notifyPushToastInfo.setJumpUri(imMessageDBBean.getReserve1());
        notifyPushToastInfo.setImgUrl(imMessageDBBean.getImageUrl());
        notifyPushToastInfo.setPushTittle(imMessageDBBean.getReserve2());
        notifyPushToastInfo.setPushContent(imMessageDBBean.getContent());
        notifyPushToastInfo.setButtonText(ResourceUtils.getString(R.string.im_push_join));
        notifyPushToastInfo.setSource(imMessageDBBean.getSource());
        Bundle bundle = new Bundle();
        bundle.putSerializable("base_toast_info_type", notifyPushToastInfo);
        message.setData(bundle);
        MsgDispatcher.getInstance().sendMessage(message);
    }
}
