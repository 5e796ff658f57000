/*
 * Stand-in for the app's backend, its messaging part: the legacy IM service "ikxd_msg_d" (send,
 * pull, ack), the group subscriptions and the CIM switch.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.Header;
import ikxd.msg.IM;
import ikxd.msg.MsgItem;
import ikxd.msg.PullMsgRes;
import ikxd.msg.SendMsgReq;
import ikxd.msg.SendMsgRes;
import ikxd.msg.Uri;
import net.ihago.base.srv.pubsubgroup.ClearGroupReq;
import net.ihago.base.srv.pubsubgroup.ClearGroupRes;
import net.ihago.base.srv.pubsubgroup.SubGroupReq;
import net.ihago.base.srv.pubsubgroup.SubGroupRes;
import net.ihago.base.srv.pubsubgroup.UnsubGroupReq;
import net.ihago.base.srv.pubsubgroup.UnsubGroupRes;
import net.ihago.im.api.imcheck.CheckUseCimRequest;
import net.ihago.im.api.imcheck.CheckUseCimResponse;

public final class MessagingServer {
    public static final String SERVICE = "ikxd_msg_d";
    private static final Pattern UID = Pattern.compile("\\d+");

    private final Backend mBackend;
    private final Map<Long, List<MsgItem>> mInbox = new HashMap<>();
    private final Map<Long, Set<String>> mGroups = new HashMap<>();
    private final Set<Long> mCimUsers = new HashSet<>();
    private long mServerSeq;
    private long mLastSendTime;
    /** While set, sends are refused with code 7 (server overloaded). */
    public volatile boolean overloaded;

    MessagingServer(Backend backend) {
        mBackend = backend;
        backend.on(IM.class, this::im);
        backend.on(SubGroupReq.class, (uid, req) -> {
            groups(uid).addAll(req.groups);
            return new SubGroupRes.Builder().build();
        });
        backend.on(UnsubGroupReq.class, (uid, req) -> {
            groups(uid).removeAll(req.groups);
            return new UnsubGroupRes.Builder().build();
        });
        backend.on(ClearGroupReq.class, (uid, req) -> {
            groups(uid).clear();
            return new ClearGroupRes.Builder().build();
        });
        backend.onCim("net.ihago.im.srv.imcheck", "ImCheck.CheckUseCim", (uid, body) -> {
            CheckUseCimRequest req = CheckUseCimRequest.ADAPTER.decode(body);
            return new CheckUseCimResponse.Builder().log_id(req.log_id).is_use_cim(mCimUsers.contains(uid))
                    .build().encode();
        });
    }

    public synchronized Set<String> groups(long uid) {
        Set<String> groups = mGroups.get(uid);
        if (groups == null) {
            groups = new HashSet<>();
            mGroups.put(uid, groups);
        }
        return groups;
    }

    public synchronized List<MsgItem> inbox(long uid) {
        List<MsgItem> inbox = mInbox.get(uid);
        if (inbox == null) {
            inbox = new ArrayList<>();
            mInbox.put(uid, inbox);
        }
        return inbox;
    }

    public void setUseCim(long uid, boolean useCim) {
        if (useCim) {
            mCimUsers.add(uid);
        } else {
            mCimUsers.remove(uid);
        }
    }

    /** Keeps a message for its receiver until acked, and tells the receiver to pull. */
    public synchronized MsgItem deliver(long from, long to, int msgType, int innerType, String sessionId, String msg,
                                        String pushTitle, String pushContent, String pushPayload) {
        // Each message its own time, later than the last, as the server's clock moves on between sends.
        mLastSendTime = Math.max(mBackend.serverTime(), mLastSendTime + 1);
        MsgItem item = new MsgItem.Builder().from_uid(from).msg(msg).msg_type(msgType).msg_innertype(innerType)
                .session_id(sessionId).seq(String.valueOf(++mServerSeq)).send_time(mLastSendTime).pushid(0L)
                .push_title(pushTitle).push_content(pushContent).push_payload(pushPayload).build();
        inbox(to).add(item);
        mBackend.push(to, SERVICE, new IM.Builder().header(header(0)).uri(Uri.kUriNotifyPullMsg).build());
        return item;
    }

    private IM im(long uid, IM request) throws Backend.Error {
        if (request.uri == Uri.kUriSendMsgReq && request.send_msg_req != null) {
            if (overloaded) {
                return new IM.Builder().header(header(7)).uri(Uri.kUriSendMsgRes).build();
            }
            SendMsgReq req = request.send_msg_req;
            MsgItem item = deliver(uid, peer(uid, req.session_id), req.msg_type, req.msg_innertype, req.session_id,
                    req.msg, req.push_title, req.push_content, req.push_payload);
            SendMsgRes res = new SendMsgRes.Builder().send_time(item.send_time).seq(req.seq).server_seq(item.seq).build();
            return new IM.Builder().header(header(0)).uri(Uri.kUriSendMsgRes).send_msg_res(res).build();
        }
        if (request.uri == Uri.kUriPullMsgReq) {
            PullMsgRes res = new PullMsgRes.Builder().msgs(new ArrayList<>(inbox(uid))).build();
            return new IM.Builder().header(header(0)).uri(Uri.kUriPullMsgRes).pull_msg_res(res).build();
        }
        if (request.uri == Uri.kUriAckMsgReq && request.ack_msg_req != null) {
            synchronized (this) {
                inbox(uid).removeIf(item -> request.ack_msg_req.seqs.contains(item.seq));
            }
            return new IM.Builder().header(header(0)).uri(Uri.kUriAckMsgRes).build();
        }
        throw new Backend.Error(400, "bad IM request " + request.uri);
    }

    /** The other user of a one-to-one session, whose id is made of the two uids. */
    private static long peer(long uid, String sessionId) throws Backend.Error {
        Matcher matcher = UID.matcher(sessionId == null ? "" : sessionId);
        while (matcher.find()) {
            long other = Long.parseLong(matcher.group());
            if (other != uid) {
                return other;
            }
        }
        throw new Backend.Error(400, "no peer in session " + sessionId);
    }

    private static Header header(long code) {
        return new Header.Builder().sname(SERVICE).code(code).build();
    }
}
