/*
 * Maintains the channel notice entry, the SingleSession with id "-5", in the session list. New
 * notice messages create it or add to its unread count, fetched messages create or refresh it, and
 * leaving the notice list resets its unread count to zero. A per-user SettingFlags key records
 * that the user deleted the entry: deleting sets it, and a new notice clears it. While it is set,
 * a fetch with no extra count does not recreate the entry. Clicking opens the notice page and then
 * broadcasts the same exit notification that zeroes the count.
 */
package com.yy.im.session.presenter;

import android.view.View;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.notify.NotificationIdDef;
import com.yy.base.featurelog.FeatureLog;
import com.yy.base.logger.MLog;
import com.yy.base.utils.SettingFlags;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.Environment;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.ui.dialog.popmenu.ButtonItem;
import com.yy.hiyo.im.base.ChannelNoticeMessage;
import com.yy.im.model.ChatSession;
import com.yy.im.model.SingleSession;
import com.yy.im.report.ImReport;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChannelNoticePresenter extends BaseSessionPresenter {

    private SessionConfig sessionConfig = new SessionConfig(0, 0);
    private SessionBean sessionSpec = new SessionBean(6, ChannelNoticeMessage.class, SingleSession.class);
    private static final String TAG = "ChannelNoticePresenter";

    @Override
    public void attach(Environment environment, SessionItemCallback listener) {
        super.attach(environment, listener);
        NotificationCenter.getGlobalInstance().register(NotificationIdDef.CHANNEL_NOTICE_NEW_MSG, this);
        NotificationCenter.getGlobalInstance().register(NotificationIdDef.CHANNEL_EXIT_NOTICE_LIST, this);
        NotificationCenter.getGlobalInstance().register(NotificationIdDef.CHANNEL_NOTICE_FETCH_MSG, this);
    }

    @Override
    public void notify(Notification notification) {
        if (notification.id == NotificationIdDef.CHANNEL_NOTICE_NEW_MSG) {
            appendOrUpdateNotice(notification.extObj);
        } else if (notification.id == NotificationIdDef.CHANNEL_EXIT_NOTICE_LIST) {
            // Only an existing SingleSession is reset, and re-adding it pushes the zero count back
            // into the list.
            ChatSession session = findSession("-5");
            if (session instanceof SingleSession && listener != null) {
                if (FeatureLog.isLogLevelBlowInfo()) {
                    FeatureLog.i("FTChannelNotice", "eixt unreadCount:%s", session.getUnreadCount());
                }
                session.setUnreadCount(0);
                listener.addSession(session);
            }
        } else if (notification.id == NotificationIdDef.CHANNEL_NOTICE_FETCH_MSG) {

            if (listener == null) {
                return;
            }
            ChannelNoticeMessage message = (ChannelNoticeMessage) notification.extObj;
            ChatSession session = findSession("-5");
            // With no session, one is created only if the message carries a positive count or the
            // user has not deleted the entry. For example, a count of 0 after a delete leaves the
            // list unchanged.
            if (session == null) {
                if (message.getExtCounts() > 0 ||
                        SettingFlags.getBoolean("delete_channel_notice" + AccountUtil.getUid(), false) == false) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "CHANNEL_NOTICE_FETCH_MSG create");
                    }
                    session = new SingleSession(message);
                }
            } else {
                session.updateFromMessage(message);
            }
            // session is still null here only when creation was skipped above.
            if (session != null) {
                listener.addSession(session);
            }
        }
    }

    @Override
    public void onItemLongClick(ChatSession session, View itemView, int section, int position) {
        List<ButtonItem> buttonItems = new ArrayList<>();
        // The exit notification runs before the delete, while the "-5" session can still be found.
        // The flag is set last so that a later fetch with no count does not bring the entry back.
        buttonItems.add(buildDeleteButton(() -> {
            ImReport.SessionClickReporter.reportAction(session, "1");
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationIdDef.CHANNEL_EXIT_NOTICE_LIST));
            KvoModuleManager.getModule(ImModule.class).deleteSession(session.getSessionId());
            SettingFlags.setBoolean("delete_channel_notice" + AccountUtil.getUid(), true);
        }));
        dialogLinkManager.showCommonPopupDialog(buttonItems, true, true);
    }

    private void appendOrUpdateNotice(Object message) {
        // A payload of another type is ignored, as is a call made before attach.
        if (listener != null && message instanceof ChannelNoticeMessage) {
            ChannelNoticeMessage channelNoticeMessage = (ChannelNoticeMessage) message;
            ChatSession session = listener.findSessionById("-5");
            int pullCount = channelNoticeMessage.getExtCounts();
            // A message with no count still counts as one new notice.
            if (pullCount == 0) {
                pullCount += 1;
            }

            // Any new notice undoes an earlier delete, so later fetches may recreate the entry.
            SettingFlags.setBoolean("delete_channel_notice" + AccountUtil.getUid(), false);

            if (session != null) {
                // The message's count becomes the new total: an entry with 3 unread and a message
                // count of 0 ends up with 1 + 3 = 4. The message object is changed before the
                // session reads from it.
                channelNoticeMessage.setExtCounts(pullCount + session.getUnreadCount());
                session.updateFromMessage(channelNoticeMessage);
                listener.addSession(session);
            } else {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "appendOrUpdateCell create");
                }
                channelNoticeMessage.setExtCounts(pullCount);
                session = new SingleSession(channelNoticeMessage);
                listener.addSession(session);
            }
            ImReport.SessionClickReporter.reportMessageShown(session);
        }
    }

    @Override
    public long getSessionId3(@NotNull ChatSession session) {
        return 0;
    }

    @Override
    @NotNull
    public SessionConfig getDisplayConfig() {
        return sessionConfig;
    }

    @Override
    public SessionBean getBeanInfo() {
        return sessionSpec;
    }

    @Override
    public void onItemClick(ChatSession session, View itemView, int section, int position) {
        super.onItemClick(session, itemView, section, position);
        MsgDispatcher.getInstance().sendMessage(BaseMsgDef.OPEN_CHANNEL_NOTICE_PAGE);
        // Broadcast after the page is requested; it zeroes the entry's unread count.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationIdDef.CHANNEL_EXIT_NOTICE_LIST));
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20028823").put("function_id", "notice_quick_click"));
    }

}
