package com.yy.im.parse;

import android.os.Message;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.framework.core.IMsgHandler;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.IIMdata;
import com.yy.im.ImTestBase;

import java.util.ArrayList;
import java.util.List;

/** Feeds made-up received messages to the dispatcher the way MsgReceiveService does. */
public abstract class ParseTestBase extends ImTestBase {
    /**
     * Static, so seqs keep rising across tests and instances. The first message gets 1001, and no
     * two messages share a seq.
     */
    private static long sSeq = 1000;
    /** The messages sent to MsgDispatcher with the ids handled(...) took. */
    protected final List<Message> sent = new ArrayList<>();

    /** A message of innerType from PEER to me, sent now, with msg as its text. */
    protected MsgData msg(int innerType, String msg) {
        MsgData data = new MsgData();
        data.setMsgInnertype(innerType);
        data.setMsg(msg);
        data.setSeq(String.valueOf(++sSeq));
        data.setFromUid(PEER);
        // The session id is built from PEER and me, as for a one-to-one chat.
        data.setSessionId(Utils.getSessionId(PEER, me));
        data.setSendTime(System.currentTimeMillis());
        // Every message carries a push payload with push_source 1.
        data.setPushPayload("{\"push_source\":\"1\"}");
        return data;
    }

    /** The row the dispatcher makes of data; null when it makes none. */
    protected ImMessageDBBean parse(MsgData data) {
        IIMdata result = new ImMsgParseDispatcher(activity).parseMsg(data);
        // Runs the work the parse posted, so its effects are in place when the caller asserts.
        settle();
        return result == null ? null : result.getMessageDBBean();
    }

    protected void handled(int... whats) {
        // The start's one-second stage builds the toast controller, which takes some of these ids.
        advance(1000);
        for (int what : whats) {
            MsgDispatcher.getInstance().registerMessage(what, new IMsgHandler() {
                @Override
                public void handleMessage(Message msg) {
                    // Message.obtain(msg) takes a copy, so the fields stay readable after the
                    // dispatcher is done with the original.
                    sent.add(Message.obtain(msg));
                }

                @Override
                public Object handleMessageSync(Message msg) {
                    // Synchronous sends are recorded the same way and return null.
                    handleMessage(msg);
                    return null;
                }
            });
        }
    }

    /** The messages sent with id what. */
    protected List<Message> sent(int what) {
        List<Message> found = new ArrayList<>();
        for (Message m : sent) {
            if (m.what == what) {
                found.add(m);
            }
        }
        return found;
    }
}
