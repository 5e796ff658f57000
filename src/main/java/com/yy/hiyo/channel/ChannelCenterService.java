/*
 * Serves the channel module to the IM code. It registers itself once as receiver with the CIM
 * message source, turns each channel message item into a public-screen message that carries only
 * its id and push content, and logs the messages it receives. Joined channels are asked of the
 * server and kept in mJoined, and later calls answer from that list unless refresh is set. When a
 * new answer's channel ids differ from the kept ones, the registered listeners hear it after the
 * callback. Queries of where users are go to the same server service and map each uid to a channel
 * id.
 */
package com.yy.hiyo.channel;

import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;

import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.logger.MLog;
import com.yy.hiyo.channel.base.IChannelCenterService;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.channel.base.bean.ChannelPushContent;
import com.yy.hiyo.channel.base.bean.MyJoinChannelItem;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;
import com.yy.hiyo.channel.base.callback.IMsgReceiver;
import com.yy.hiyo.channel.base.service.IMsgSource;
import com.yy.hiyo.channel.publicscreen.BaseImMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import net.ihago.channel.srv.mgr.UserCurChannel;
import net.ihago.channel.srv.mgr.GetUsersCurChannelRes;
import net.ihago.channel.srv.mgr.GetUsersCurChannelReq;
import java.util.concurrent.CopyOnWriteArrayList;

import biz.IMMsgItem;
import net.ihago.channel.srv.mgr.GetMyJoinedChannelsReq;
import net.ihago.channel.srv.mgr.GetMyJoinedChannelsRes;
import net.ihago.channel.srv.mgr.JoinedChannel;

/**
 * The channel module's service, plainly: it takes the channel messages of the CIM message source
 * as public-screen messages and logs them, and asks the server (net.ihago.channel.srv.mgr) for the
 * channels the user joined.
 */
public class ChannelCenterService implements IChannelCenterService, IMsgReceiver {
    private static final String TAG = "ChannelCenterService";
    private static final String CHANNEL_SERVICE = "net.ihago.channel.srv.mgr";
    /**
     * Set once a message source has accepted this receiver; after that, ensureMsgHandler does
     * nothing.
     */
    private boolean mHandlerEnsured;

    @Override
    public void ensureMsgHandler() {
        ICIMService cim = ServiceManagerProxy.getService(ICIMService.class);
        // When registration already happened or no CIM service exists, source is null and the
        // instanceof check fails. A later call can then still register once the service returns an
        // IMsgSource.
        Object source = mHandlerEnsured || cim == null ? null : cim.getCimMsgSource();
        if (source instanceof IMsgSource) {
            mHandlerEnsured = true;
            ((IMsgSource) source).init(this);
        }
    }

    @Override
    public IMsgReceiver getMsgReceiver() {
        return this;
    }

    @Override
    public boolean isUnSupportBelow_3_3(IMMsgItem item) {
        return false;
    }

    @Override
    public BaseImMsg transformMsgItem(String msgId, IMMsgItem item, ChannelPushContent pushContent) {
        BaseImMsg msg = new BaseImMsg();
        msg.setMsgId(msgId);
        msg.setGroupPushContent(pushContent);
        return msg;
    }

    @Override
    public void onReceiveMsg(String sourceName, BaseImMsg msg) {
        MLog.info(TAG, "channel message from %s: %s", sourceName, msg);
    }

    /** The joined channels last answered; null until a list came. */
    private ArrayList<MyJoinChannelItem> mJoined;
    /**
     * Copy-on-write, so a listener may remove itself while the change loop is iterating without a
     * ConcurrentModificationException.
     */
    private final List<IControlConfigOrJoinedChannelsListener> mJoinedListeners = new CopyOnWriteArrayList<>();

    @Override
    public void getMyJoinedChannels(IGetMyJoinedChannelsCallBack callBack, boolean refresh) {
        getMyJoinedChannels(callBack, refresh, null);
    }

    @Override
    public void getMyJoinedChannels(final IGetMyJoinedChannelsCallBack callBack, boolean refresh,
            final Function<MyJoinChannelItem, Boolean> filter) {
        // Read once into a local, so the check and the answer use the same list even if a response
        // replaces mJoined in between.
        ArrayList<MyJoinChannelItem> kept = mJoined;
        // A kept list answers at once with no request, and an empty kept list counts too; only
        // null, meaning no answer has come yet, sends a request.
        if (!refresh && kept != null) {
            if (callBack != null) {
                callBack.onSuccess(filter(kept, filter));
            }
            return;
        }
        GetMyJoinedChannelsReq req = new GetMyJoinedChannelsReq.Builder()
                .header(ProtoManager.getInstance().getHeader(CHANNEL_SERVICE)).build();
        ProtoManager.getInstance().send(req, new IProtoCallback<GetMyJoinedChannelsRes>() {
            @Override
            public void onResponse(@Nullable GetMyJoinedChannelsRes res) {
                // A null response is taken as no channels, so it also replaces the kept list with
                // an empty one.
                ArrayList<MyJoinChannelItem> joined = new ArrayList<>();
                if (res != null) {
                    for (JoinedChannel channel : res.channels) {
                        joined.add(toItem(channel));
                    }
                }
                // Only a second or later answer can count as a change, so the first one never
                // fires listeners. The cid lists are compared in order: [c1, c2] followed by [c2,
                // c1] counts as changed, while renamed channels with the same ids do not.
                boolean changed = mJoined != null && !cids(mJoined).equals(cids(joined));
                mJoined = joined;
                MLog.info(TAG, "joined channels: %s", joined);
                if (callBack != null) {
                    callBack.onSuccess(filter(joined, filter));
                }
                // Listeners hear after the callback and after mJoined holds the new list, so any
                // listener that asks again gets that list without a request.
                if (changed) {
                    for (IControlConfigOrJoinedChannelsListener listener : mJoinedListeners) {
                        listener.onMyJoinedChannelsListChange();
                    }
                }
            }

            @Override
            public boolean retryWhenError(boolean canRetry, String reason, int code) {
                // Errors are reported on the main thread; returning false asks for no retry.
                if (callBack != null) {
                    YYTaskExecutor.postToMainThread(() -> callBack.onError(code, new Exception(reason)));
                }
                return false;
            }

            @Override
            public boolean retryWhenTimeout(boolean canRetry) {
                // While the proto layer may still retry, the callback waits; only a timeout with
                // no retry left reports code -1.
                if (!canRetry && callBack != null) {
                    YYTaskExecutor.postToMainThread(() -> callBack.onError(-1, new Exception("timeout")));
                }
                return canRetry;
            }
        });
    }

    /**
     * Builds a new list on each call, so callers never hold mJoined itself. A null filter keeps
     * every item, and a filter that answers null rejects the item just as false does.
     */
    private static ArrayList<MyJoinChannelItem> filter(List<MyJoinChannelItem> items, Function<MyJoinChannelItem, Boolean> filter) {
        ArrayList<MyJoinChannelItem> out = new ArrayList<>();
        for (MyJoinChannelItem item : items) {
            if (filter == null || Boolean.TRUE.equals(filter.apply(item))) {
                out.add(item);
            }
        }
        return out;
    }

    /**
     * The cids in list order, for the change check; two lists are equal only with the same ids in
     * the same order.
     */
    private static List<Object> cids(List<MyJoinChannelItem> items) {
        List<Object> out = new ArrayList<>();
        for (MyJoinChannelItem item : items) {
            out.add(item.cid);
        }
        return out;
    }

    private static MyJoinChannelItem toItem(JoinedChannel channel) {
        // Null optional fields become defaults: source becomes "", owner 0 and trans_client false.
        // Plugin data is set only when plugin_id is present, with mode 0 if the mode is absent,
        // and role data only when a role is present.
        MyJoinChannelItem item = new MyJoinChannelItem();
        item.cid = channel.cid;
        item.name = channel.name;
        item.source = channel.source == null ? "" : channel.source;
        item.indieGameId = channel.game_id;
        item.indieGameName = channel.game_name;
        item.ownerUid = channel.owner == null ? 0 : channel.owner;
        item.transClient = Boolean.TRUE.equals(channel.trans_client);
        if (channel.plugin_id != null) {
            item.mPluginData = new MyJoinChannelItem.ChannelPluginData(channel.plugin_id, channel.mode == null ? 0 : channel.mode);
        }
        if (channel.role != null) {
            item.myRoleData = new MyJoinChannelItem.ChannelUser(channel.role);
        }
        return item;
    }

    @Override
    public void addConfigOrMyJoinedChannelsListener(IControlConfigOrJoinedChannelsListener listener) {
        // Null and duplicate listeners are ignored, so each listener hears a change once.
        if (listener != null && !mJoinedListeners.contains(listener)) {
            mJoinedListeners.add(listener);
        }
    }

    @Override
    public void removeConfigOrMyJoinedChannelsListener(IControlConfigOrJoinedChannelsListener listener) {
        mJoinedListeners.remove(listener);
    }

    @Override
    public void queryUserInWhereChannel(boolean onlyOnline, boolean onlyShowInRoom, List<Long> uids,
                                        final IQueryUsersCurChannelCallBack callback) {
        GetUsersCurChannelReq req = new GetUsersCurChannelReq.Builder()
                .header(ProtoManager.getInstance().getHeader("net.ihago.channel.srv.mgr"))
                .uids(uids)
                .only_online(onlyOnline)
                .build();
        ProtoManager.getInstance().send(req, new IProtoCallback<GetUsersCurChannelRes>() {
            @Override
            public void onResponse(@Nullable GetUsersCurChannelRes res) {
                // A null response yields an empty map; if the server lists a uid twice, the later
                // entry wins.
                HashMap<Long, String> where = new HashMap<>();
                if (res != null) {
                    for (UserCurChannel user : res.users) {
                        where.put(user.uid, user.cid);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(where);
                }
            }

            @Override
            public boolean retryWhenError(boolean canRetry, String reason, int code) {
                // Unlike the joined-channels request, neither an error nor a timeout is retried
                // here; both end in fail, and the timeout uses code -1.
                fail(code, reason);
                return false;
            }

            @Override
            public boolean retryWhenTimeout(boolean canRetry) {
                fail(-1, "timeout");
                return false;
            }

            private void fail(int code, String reason) {
                MLog.warn(TAG, "queryUserInWhereChannel failed: %d %s", code, reason);
                if (callback != null) {
                    // The callback hears on the main thread, with reason given both as the tips
                    // and as the exception message.
                    YYTaskExecutor.postToMainThread(() -> callback.onError(code, reason, new Exception(reason)));
                }
            }
        });
    }

    /** The user is in no channel here. */
    @Override
    public com.yy.hiyo.channel.base.service.IChannel getChannel(String roomId) {
        return null;
    }
}
