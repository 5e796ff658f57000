package com.yy.hiyo.channel.base.service;

import com.yy.hiyo.channel.publicscreen.BaseImMsg;

import java.util.List;

/**
 * The channel message service's types for paging through a channel's history.
 */
public interface IMsgService {

    /** Where a history page starts: a message's time and id, and the source's own handle. */
    class MsgAnchor {
        private final long timestamp;
        private final String msgId;
        /**
         * This handle is opaque here. Pass it back unchanged to fetch the next page.
         */
        private final Object anchor;

        public MsgAnchor(long timestamp, String msgId, Object anchor) {
            this.timestamp = timestamp;
            this.msgId = msgId;
            this.anchor = anchor;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getMsgId() {
            return msgId;
        }

        public Object getAnchor() {
            return anchor;
        }
    }

    interface IGetMsgList {
        /**
         * One page of history, oldest first; anchor is where the next (older) page starts.
         */
        void onMsgs(String channelId, boolean hasMore, boolean nextFromColdData, MsgAnchor anchor,
                    List<BaseImMsg> msgs);

        /**
         * Called instead of onMsgs. channelId tells which request failed.
         */
        void onError(String channelId, int code, String reason);
    }
}
