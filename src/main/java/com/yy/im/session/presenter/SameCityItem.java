/*
 * Handles the same-city row in the chat list. A click on a SameCitySession whose last message is a
 * SameCityBean sends OPEN_LOCATION_DETAIL with that city and reports an event; any other click
 * goes to the base handler. On resume, the same event is reported if findSession returns a session
 * for id "-11". waitingStartup is set when attach happens before the one-second startup point. It
 * is cleared by the one-second notification or by onResume.
 */
package com.yy.im.session.presenter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.base.env.RuntimeContext;
import com.yy.framework.core.Environment;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.im.model.ChatSession;
import com.yy.im.model.SameCitySession;
import com.yy.im.session.SessionItem;
import com.yy.im.session.bean.SameCityBean;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

/**
 * 同城会话项
 */

public class SameCityItem extends BaseSessionPresenter {
    private SessionConfig displayConfig = new SessionConfig(1, 0);

    private SessionBean beanInfo = new SessionBean(18, SameCityBean.class, SameCitySession.class);

    /**
     * True only from an attach made before the one-second startup point until the next one-second
     * notification or onResume.
     */
    private boolean waitingStartup = false;

    @Override
    public void attach(Environment env, SessionItem.SessionItemCallback clearModel){
        super.attach(env, clearModel);
        // Registers for the one-second notification only when startup had not reached that point
        // at attach time.
        if(!RuntimeContext.sIsAppStartFinishAfterOneSecond){
            waitingStartup = true;
            NotificationCenter.getGlobalInstance().register(NotificationDef.N_STARTUP_FINISHED_AFTER_1_SECONDS, this);
        }
    }

    @Override
    public void onItemClick(ChatSession data, View view, int position, int viewType) {
        // Both instanceof tests are false for null, so a null session or a null last message falls
        // through to the base click handling.
        if (data instanceof SameCitySession && data.getLastMessage() instanceof SameCityBean) {
            SameCityBean sameCityBean = (SameCityBean) data.getLastMessage();
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("city", sameCityBean.city);
            bundle.putBoolean("isFromList", false);
            bundle.putInt("source", 1);
            msg.setData(bundle);
            msg.what = AppbaseMsgDef.BBSMsgDef.OPEN_LOCATION_DETAIL;
            MsgDispatcher.getInstance().sendMessage(msg);

            // onResume sends the same event id and function_id when session "-11" is present, so
            // clicks and resumes both count toward it.
            HiidoStatis.reportEvent(HiidoEvent.obtain()
                    .eventId("20023799")
                    .put("function_id", "IM_same_city_enter_show"));
        } else {
            super.onItemClick(data, view, position, viewType);
        }
    }

    @Override
    public void notify(Notification notification) {
        // Null notifications are ignored, and only the one-second startup id clears
        // waitingStartup.
        if (notification == null) return;
        if (notification.id == NotificationDef.N_STARTUP_FINISHED_AFTER_1_SECONDS) {
            if (waitingStartup) {
                waitingStartup = false;
            }
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public SessionConfig getDisplayConfig() {
        return displayConfig;
    }

    @Override
    public long getSessionId3(ChatSession data) {
        return 0;
    }

    @Override
    public void onResume() {
        // Resuming ends the wait whether or not the startup notification has arrived.
        waitingStartup = false;
        // findSession comes from BaseSessionPresenter; the event is reported only when it returns
        // a session for id "-11".
        ChatSession chatSessionData = findSession("-11");
        if (chatSessionData != null) {
            HiidoStatis.reportEvent(HiidoEvent.obtain()
                    .eventId("20023799")
                    .put("function_id", "IM_same_city_enter_show"));
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public SessionBean getBeanInfo() {
        return beanInfo;
    }

}
