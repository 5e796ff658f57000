/*
 * Puts a one-time follow-guide session into the chat list after startup and opens the friend list
 * page when it is clicked. attach listens for the five-second startup notification. Through
 * registerStartupNotify, it also posts notifIdEleventh, either at once if the one-second startup
 * point has passed or when the one-second notification arrives. On the five-second notification,
 * notify checks two setting flags. If neither is set, showFollowGuide builds a
 * NewAddedRequestSession, hands it to the listener, sets the added flag and reports the session.
 */
package com.yy.im.session.presenter;

import com.yy.base.env.RuntimeContext;
import com.yy.base.utils.SettingFlags;
import com.yy.framework.core.Environment;
import com.yy.framework.core.INotify;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.im.ImNotifyConst;
import com.yy.im.model.ChatSession;
import com.yy.im.model.NewAddedRequestMessage;
import com.yy.im.model.NewAddedRequestSession;
import com.yy.im.report.ImReport;
import com.yy.im.session.SessionItem;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;

import android.view.View;

import org.jetbrains.annotations.NotNull;

/**
 * 我关注的人 引导项
 */

public class FollowGuideItem extends BaseSessionPresenter implements INotify {

    private SessionConfig displayConfig  = new SessionConfig(0, 0);
    /**
     * Null until showFollowGuide runs; after that it holds the guide session most recently given
     * to the listener.
     */
    ChatSession guideSession = null;
    /**
     * SessionItemManager.findItemByBeanClass compares a class against the one this bean reports in
     * order to select this item.
     */
    private SessionBean beanInfo = new SessionBean(2, NewAddedRequestMessage.class, NewAddedRequestSession.class);

    @Override
    public void attach(Environment env, SessionItem.SessionItemCallback clearModel) {
        // The base attach runs before the registrations below, so the item is attached before
        // notify can be called.
        super.attach(env, clearModel);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_STARTUP_FINISHED_AFTER_5_SECONDS,this);
        registerStartupNotify();
    }

    @Override
    public long getSessionId3(@NotNull ChatSession data) {
        // This item gives every session the id 0.
        return 0;
    }

    @Override
    public SessionBean getBeanInfo() {
        return beanInfo;
    }

    @Override
    public void onItemClick(ChatSession data, View view, int position, int viewType) {
        // Base click handling runs before the friend list page message is sent.
        super.onItemClick(data, view, position, viewType);
        MsgDispatcher.getInstance().sendMessage(ImNotifyConst.ChatMessageDef.OPEN_FRIEND_LIST_PAGE);
    }

    /**
     * The guide is added at most once: the "key_follow_guide_add" flag is set after adding, and
     * either flag stops it. The one-second notification sends notifIdEleventh; other ids are
     * ignored here.
     */
    @Override
    public void notify(Notification notification) {
        if(notification.id == NotificationDef.N_STARTUP_FINISHED_AFTER_5_SECONDS){
            if(SettingFlags.getBoolean("key_follow_guide",false)) return;
            if(SettingFlags.getBoolean("key_follow_guide_add",false)) return;
            showFollowGuide();
        } else if (notification.id == NotificationDef.N_STARTUP_FINISHED_AFTER_1_SECONDS) {
            NotificationCenter.getGlobalInstance().notify(
                    Notification.obtain(
                            ImNotifyConst.ChatNotificationDef.notifIdEleventh));
        }
    }

    /**
     * 启动已完成则直接发通知，否则注册等待启动完成
     */
    private void registerStartupNotify() {
        // This flag decides between posting now and waiting, so the notification is not missed
        // when attach runs after the one-second point.
        if (RuntimeContext.sIsAppStartFinishAfterOneSecond) {
            NotificationCenter.getGlobalInstance().notify(
                    Notification.obtain(
                            ImNotifyConst.ChatNotificationDef.notifIdEleventh));
        } else {
            NotificationCenter.getGlobalInstance().register(
                    NotificationDef.N_STARTUP_FINISHED_AFTER_1_SECONDS, this);
        }
    }

    /**
     * 添加关注引导
     */
    private void showFollowGuide(){
        NewAddedRequestMessage requestMessage = new NewAddedRequestMessage(1);
        guideSession = new NewAddedRequestSession(requestMessage);
        // With no listener the guide is not added, yet the flag below is still set, so the guide
        // will not be tried again.
        if(listener!=null){
            listener.addSession(guideSession);
        }
        SettingFlags.setBoolean("key_follow_guide_add", true);
        // The report is sent even when no listener received the guide.
        ImReport.SessionClickReporter.report(guideSession);
    }

    @NotNull
    @Override
    public SessionConfig getDisplayConfig() {
        return displayConfig;
    }
}
