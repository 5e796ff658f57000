/*
 * Completion handler for one roaming history fetch. It keeps every request parameter so that an
 * empty warm result can be fetched again from cold data with the same channel, anchor and limit.
 * Non-empty results go to a HistoryMsgTask on YYTaskExecutor together with the first message of
 * the list. Empty results and errors go straight to the listener.
 */
package com.yy.im.cim;

import com.hummer.im.HMR;
import com.hummer.im.model.chat.Message;
import com.hummer.im.model.chat.roaming.RoamingFetchingResult;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.channel.base.bean.CInterregion;
import com.yy.hiyo.channel.base.service.IMsgService;

import java.util.ArrayList;
import java.util.List;

final class HistoryCallbackHost implements HMR.CompletionArg<RoamingFetchingResult> {
    final String channelId;
    final CInterregion interregion;
    final long channelIdHash;

    final Message beforeMessage;
    final int limit;
    final IMsgService.IGetMsgList listener;
    HistoryCallbackHost(final String channelId, final CInterregion interregion, 
            final long channelIdHash, final Message beforeMessage, final int limit, final IMsgService.IGetMsgList listener)
    {
        this.channelId = channelId;
        this.interregion = interregion;
        this.channelIdHash = channelIdHash;
        this.beforeMessage = beforeMessage;
        this.limit = limit;
        this.listener = listener;
    }
 
    /**
     * 空结果时改从冷数据拉取或回调空列表，否则交给 HistoryMsgTask 处理
     */
    public void handleResult(RoamingFetchingResult result) {
        // A null result is treated as zero messages.
        List<Message> message_list = result != null ? result.getMessages() : null;
        int count = message_list != null ? message_list.size() : 0;
        Message beforeOldest = null;
        if (message_list != null && message_list.size() > 0) {
            // The first element of the list is taken as the oldest and passed on as
            // finalBeforeOldest.
            beforeOldest = message_list.get(0);
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("CIMMsgRequest", "getHistoryMsgList success,channelId:%s,msgNum:%d, ts:%d!,  hasMore: %b, nextColdData: %b",
                    channelId, count, beforeOldest != null ? beforeOldest.getTimestamp() : 0, result != null && result.getHasMore(), result != null && result.getNextFromColdData());
        }

        if (count == 0) {
            // Refetches only when nothing came back, no more warm data exists and the result
            // points to cold data. For example, count 0, hasMore false and nextFromColdData true
            // call fetchRoamingHistory with cold true.
            if (result != null && !result.getHasMore() && result.getNextFromColdData()) {
                CIMMessageRequest.fetchRoamingHistory(channelId, interregion, channelIdHash, beforeMessage, limit, result.getNextFromColdData(), listener);
            } else {
                if (listener != null) {
                    IMsgService.MsgAnchor msgAnchor = null;
                    if (beforeMessage != null) {
                        // The reply keeps the original anchor, rebuilt from beforeMessage's
                        // timestamp and uuid, and carries an empty list.
                        msgAnchor = new IMsgService.MsgAnchor(beforeMessage.getTimestamp(), beforeMessage.getUuid(), beforeMessage);
                    }
                    listener.onMsgs(channelId, result.getHasMore(), result.getNextFromColdData(), msgAnchor, new ArrayList<>());
                }
            }
            return;
        }
        final List<Message> finalMessage_list = message_list;
        final Message finalBeforeOldest = beforeOldest;
        final RoamingFetchingResult finalResult = result;
        YYTaskExecutor.execute(new HistoryMsgTask(this, finalMessage_list, finalBeforeOldest, finalResult));
    }

    /**
     * A null error is reported as code -1 with an empty message.
     */
    public void onFailed(com.hummer.im.Error error) {
        if (error != null) {
            MLog.error("CIMMsgRequest", "getHistoryMsgList error channelId:%s,code:%d,tips:%s!", channelId, error.code, error.desc);
            if (listener != null) {
                listener.onError(channelId, error.code, error.desc);
            }
        } else {
            if (listener != null) {
                listener.onError(channelId, -1, "");
            }
        }
    }

    @Override
    public void onSuccess(RoamingFetchingResult result) {
        handleResult(result);
    }

}
