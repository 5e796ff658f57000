/*
 * Converts one accepted group message off the callback thread, then delivers it on the main
 * thread. run first maps the SDK push content to a ChannelPushContent, then asks the receiver to
 * build a BaseImMsg from the uuid, the item and that content. The same content is also attached to
 * the result. Delivery to onReceiveMsg is posted to the main thread, while a null conversion is
 * only logged there. It reaches the receiver through its listener's owner.
 */
package com.yy.im.cim;

import biz.IMMsgItem;

import com.hummer.im.model.chat.Message;
import com.hummer.im.model.chat.PushContent;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.channel.base.ChannelDefine;
import com.yy.hiyo.channel.base.bean.ChannelPushContent;
import com.yy.hiyo.channel.publicscreen.BaseImMsg;

class MessageDispatchTask implements Runnable{
    final CimMessageListener owner;
    final PushContent pushContent;
    final Message message;
    final IMMsgItem item;
    MessageDispatchTask(CimMessageListener owner, PushContent pushContent,
                        Message message, IMMsgItem imMsgItem) {
        this.owner = owner;
        this.pushContent = pushContent;
        this.message = message;
        this.item = imMsgItem;
    }
    @Override
    public void run() {
        ChannelPushContent content = CIMMessageRequest.toChannelPushContent(pushContent);
        // The receiver does the conversion and may return null, which the main-thread runnable
        // treats as unknown.
        BaseImMsg imMsg = owner.owner.receiver.transformMsgItem(message.getUuid(), item, content);
        // Attaches the same converted push content that was passed into transformMsgItem to the
        // message.
        if (imMsg != null) imMsg.setGroupPushContent(content);
        YYTaskExecutor.postToMainThread(new Runnable() {
            // Holds the converted message, or null, for the main-thread callback.
            final BaseImMsg msg;
            {
                msg = imMsg;
            }

            @Override
            public void run() {
                if (msg != null) {
                    if (!ChannelDefine.sUnEnableLog) {
                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info("CIMMsgSource", "onReceiveChatMessage: %s", msg.toString());
                        }
                    }
                    // The source name passed here is "cim_source", from channelName.
                    owner.owner.receiver.onReceiveMsg(owner.owner.channelName(), msg);
                } else {
                    if (!ChannelDefine.sUnEnableLog) {
                        if (MLog.isLogLevelBlowInfo()) {
                            // With no converted message, the original SDK Message is logged
                            // instead.
                            MLog.info("CIMMsgSource", "onReceiveChatMessage unknown Msg: %s", message.toString());
                        }
                    }
                }
            }
        });

    }
}
