/*
 * Single-chat message adapter that, after the base class handles a saved message, broadcasts it
 * globally as IM_RECEIVE_SINGLE_MESSAGE.
 */
package com.yy.im.chatim.adapter

import com.yy.appbase.data.ImMessageDBBean
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.hiyo.im.base.IMsgSendListener
import com.yy.im.ImNotifyConst
import com.yy.im.chatim.ImMsgModel

class SingleMsgAdapter(msgModel: ImMsgModel, listeners: List<IMsgSendListener>) : BaseMsgAdapter(msgModel, listeners) {

    override fun onMsgSaved(bean: ImMessageDBBean?) {
        super.onMsgSaved(bean)
        // The notification is sent after the base handling and carries the bean as is, even when
        // it is null.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, bean))
    }


}
