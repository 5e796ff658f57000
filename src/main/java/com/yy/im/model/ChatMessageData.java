package com.yy.im.model;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.hiyo.im.base.data.IIMdata;

import java.util.Comparator;

/**
 * A stored message as the chat list shows it. The files that show messages name its row message,
 * msg, dbBean or dbMessage: the constructor sets all four to the same row (message is the one a
 * later assignment should go to). payload caches whatever a view parsed from the row.
 */
public class ChatMessageData implements IIMdata {
    public ImMessageDBBean message;
    public ImMessageDBBean msg;
    public ImMessageDBBean dbBean;
    public ImMessageDBBean dbMessage;
    public Object payload;

    /**
     * All four fields stay null here; the comparators then order this message at time 0.
     */
    public ChatMessageData() {
    }

    public ChatMessageData(ImMessageDBBean message) {
        this.message = message;
        this.msg = message;
        this.dbBean = message;
        this.dbMessage = message;
    }

    @Override
    public ImMessageDBBean getMessageDBBean() {
        // Only message is read; the other three fields are not.
        return message;
    }

    /** Orders messages by send time, oldest first. */
    public static Comparator<ChatMessageData> sendTimeComparator() {
        // This has no tie break. A null entry, or one with no message, counts as time 0, ahead of
        // any positive time.
        return (a, b) -> Long.compare(sendTime(a), sendTime(b));
    }

    /** Orders messages as a chat shows them: by send time, then by the time they were made here. */
    public static Comparator<ChatMessageData> comparator() {
        return (a, b) -> {
            int bySendTime = Long.compare(sendTime(a), sendTime(b));
            if (bySendTime != 0) {
                return bySendTime;
            }
            // Equal send times fall back to client send time: at send time 1000 each, client times
            // 5 and 7 order those two.
            long ca = a == null || a.message == null ? 0 : a.message.getClientSendTime();
            long cb = b == null || b.message == null ? 0 : b.message.getClientSendTime();
            return Long.compare(ca, cb);
        };
    }

    private static long sendTime(ChatMessageData data) {
        return data == null || data.message == null ? 0 : data.message.getSendTime();
    }

    @Override
    public String toString() {
        return "ChatMessageData{" + message + "}";
    }
}
