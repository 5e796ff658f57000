package com.yy.im.cim;

import biz.IMMsgItem;

import com.hummer.im.model.chat.Message;
import com.hummer.im.model.chat.roaming.RoamingFetchingResult;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.channel.base.IChannelCenterService;
import com.yy.hiyo.channel.base.bean.ChannelPushContent;
import com.yy.hiyo.channel.base.callback.IMsgReceiver;
import com.yy.hiyo.channel.base.service.IMsgService;
import com.yy.hiyo.channel.publicscreen.BaseImMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns one non-empty roaming history page into channel messages off the main thread, the same
 * way CimMessageListener turns a pushed one (the channel's message receiver parses each
 * IMMsgItem), then hands the page to the host's listener on the main thread. The oldest message
 * of the page becomes the anchor, so the next page is fetched from before it.
 */
final class HistoryMsgTask implements Runnable {
    final HistoryCallbackHost host;
    final List<Message> messages;
    final Message oldest;
    final RoamingFetchingResult result;

    HistoryMsgTask(HistoryCallbackHost host, List<Message> messages, Message oldest, RoamingFetchingResult result) {
        this.host = host;
        this.messages = messages;
        this.oldest = oldest;
        this.result = result;
    }

    @Override
    public void run() {
        IChannelCenterService center = ServiceManagerProxy.getService(IChannelCenterService.class);
        final IMsgReceiver receiver = center != null ? center.getMsgReceiver() : null;
        // Without a receiver no item can be parsed: the listener gets code -1 on the main thread,
        // and no anchor is made for this page.
        if (receiver == null) {
            MLog.error("CIMMsgRequest", "no message receiver for history of channelId:%s", host.channelId);
            YYTaskExecutor.postToMainThread(() -> {
                if (host.listener != null) {
                    host.listener.onError(host.channelId, -1, "no message receiver");
                }
            });
            return;
        }
        final List<BaseImMsg> list = new ArrayList<>();
        for (Message message : messages) {
            // Only channel contents with a uuid and at least one section become messages, as on
            // the push path.
            if (!(message.getContent() instanceof GroupCimMsg) || message.getUuid() == null
                    || message.getUuid().isEmpty()) {
                continue;
            }
            IMMsgItem item = ((GroupCimMsg) message.getContent()).getMsgItem();
            // Items the receiver reports through isUnSupportBelow_3_3 are dropped as well.
            if (item == null || item.sections == null || item.sections.isEmpty()
                    || receiver.isUnSupportBelow_3_3(item)) {
                continue;
            }
            // The same push content goes into the transform and onto the message, so both see one
            // value.
            ChannelPushContent content = CIMMessageRequest.toChannelPushContent(message.getPushContent());
            BaseImMsg imMsg = receiver.transformMsgItem(message.getUuid(), item, content);
            // A null from transformMsgItem drops the message, so "parsed" can be lower than
            // "fetched" in the log below.
            if (imMsg != null) {
                imMsg.setGroupPushContent(content);
                list.add(imMsg);
            }
        }
        // oldest must not be null. The anchor is built even when nothing parsed, so a page of
        // skipped messages still moves the next fetch back past it.
        final IMsgService.MsgAnchor anchor = new IMsgService.MsgAnchor(oldest.getTimestamp(), oldest.getUuid(), oldest);
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("CIMMsgRequest", "history channelId:%s, fetched:%d, parsed:%d", host.channelId,
                    messages.size(), list.size());
        }
        // The listener is read when the post runs, so one cleared in the meantime gets nothing.
        // The list may be empty while hasMore is true.
        YYTaskExecutor.postToMainThread(() -> {
            if (host.listener != null) {
                host.listener.onMsgs(host.channelId, result.getHasMore(), result.getNextFromColdData(), anchor, list);
            }
        });
    }
}
