/*
 * Turns chat SDK receive callbacks into group messages for the owning CimMsgSource. Only
 * afterReceivingMessage does anything; the other hooks are empty. It reads the owner's receiver
 * and taskExecutor fields directly. While receiver is null, which it is until CimMsgSource.init
 * runs, every received message only reaches the log branch. Messages that pass the filters are
 * handed to MessageDispatchTask on the owner's executor, so conversion does not run on the SDK's
 * callback thread.
 */
package com.yy.im.cim;

import androidx.annotation.NonNull;

import biz.IMMsgItem;

import com.hummer.im.model.chat.Message;
import com.hummer.im.model.chat.PushContent;
import com.hummer.im.service.ChatService;
import com.yy.base.logger.MLog;
import com.yy.base.utils.StringUtils;
import com.yy.hiyo.channel.base.ChannelDefine;

class CimMessageListener implements ChatService.MessageListener {
    final CimMsgSource owner;
    CimMessageListener(CimMsgSource owner) {
        this.owner = owner;
    }

    public void beforeSendingMessage(@androidx.annotation.NonNull Message message) {
    }

    public void beforeReceivingMessage(@androidx.annotation.NonNull Message message) {
    }

    public void afterSendingMessage(@androidx.annotation.NonNull Message message) {
    }

    public void afterReceivingMessage(@androidx.annotation.NonNull Message message) {
        IMMsgItem imMsgItem = null;
        // The item is assigned inside the condition. A message reaches dispatch only when a
        // receiver exists, the content is a GroupCimMsg and that content yields a non-null item.
        if (owner.receiver != null && message.getContent() instanceof GroupCimMsg &&
                null != (imMsgItem = ((GroupCimMsg) message.getContent()).getMsgItem()) ) {
            PushContent content = message.getPushContent();
            // Messages without a uuid or with no sections are dropped silently, without the
            // unknown-message log.
            if (imMsgItem == null || StringUtils.isEmpty(message.getUuid())
                    || imMsgItem.sections == null || imMsgItem.sections.size() <= 0) {
                return;
            }
            // The receiver decides compatibility, and a true result drops the message before any
            // task is queued.
            if (owner.receiver.isUnSupportBelow_3_3(imMsgItem)) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("CIMMsgSource", "3.3 之后的版本，公屏不需要显示不兼容玩法消息");
                }
                return;
            }
            // The push content is read here on the callback thread and passed into the task
            // together with the message and the item.
            owner.taskExecutor.execute(new MessageDispatchTask(this, content, message, imMsgItem), 0);
        } else {
            if (!ChannelDefine.sUnEnableLog) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("CIMMsgSource", "onReceiveChatMessage unknown Msg: %s", message.toString());
                }
            }
        }
    }

    @Override
    public void onRevokeMessage(@NonNull Message message) {

    }

    @Override
    public void onDeleteMessage(@NonNull Message message) {

    }
}
