/*
 * Receives the chat session looked up by ImGiftParser.updateChatSession and, when the patched gift
 * is the session's latest message, schedules a SessionUpdateTask. Only the first loaded session is
 * considered. It is skipped unless its timestamp equals the message's send time. The task runs on
 * YYTaskExecutor and gets this owner for access to the bean, box and parser.
 */
package com.yy.im.parse.item;

import com.yy.appbase.data.ChatSessionDBBean;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.MyBox;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.util.ArrayList;

class SessionUpdateOwner implements MyBox.IGetItemsCallBack<ChatSessionDBBean> {
    /**
     * The gift message that was just patched with gift info; its send time is compared against the
     * session timestamp.
     */
    final ImMessageDBBean bean;
    final MyBox box;
    final ImGiftParser parser;

    SessionUpdateOwner(ImGiftParser parser, ImMessageDBBean bean, MyBox box) {
        this.parser = parser;
        this.bean = bean;
        this.box = box;
    }

    @Override
    public void onLoaded(ArrayList<ChatSessionDBBean> items) {
        if (items != null && items.size() > 0) {
            final ChatSessionDBBean sessionDBBean = items.get(0);
            // Equality means this gift is the newest message in the session; any other timestamp
            // means a later message is shown, so it is left alone.
            if (sessionDBBean.getTimestamp() != bean.getSendTime()) { // 礼物不最新跳过
                return;
            }
            YYTaskExecutor.execute(new SessionUpdateTask(this, sessionDBBean));
        }
    }
}
