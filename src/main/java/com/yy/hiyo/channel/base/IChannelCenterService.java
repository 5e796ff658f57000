package com.yy.hiyo.channel.base;

import com.yy.hiyo.channel.base.callback.IMsgReceiver;

/**
 * The channel (group room) module's central service, as the IM module uses it.
 */
public interface IChannelCenterService {
    /** Makes sure the channel message handlers are registered with their message sources. */
    void ensureMsgHandler();

    /** The receiver that turns channel message items into public-screen messages; null if none. */
    IMsgReceiver getMsgReceiver();

    /**
     * The channels the signed-in user joined (refresh: ask the server even when a list is kept),
     * answered on callBack.
     */
    void getMyJoinedChannels(IGetMyJoinedChannelsCallBack callBack, boolean refresh);

    /** The same, keeping only the channels filter accepts. */
    void getMyJoinedChannels(IGetMyJoinedChannelsCallBack callBack, boolean refresh,
            androidx.arch.core.util.Function<com.yy.hiyo.channel.base.bean.MyJoinChannelItem, Boolean> filter);

    /** listener hears when the joined channels change. */
    void addConfigOrMyJoinedChannelsListener(IControlConfigOrJoinedChannelsListener listener);

    /** listener no longer hears of them. */
    void removeConfigOrMyJoinedChannelsListener(IControlConfigOrJoinedChannelsListener listener);

    interface IGetMyJoinedChannelsCallBack {
        void onSuccess(java.util.ArrayList<com.yy.hiyo.channel.base.bean.MyJoinChannelItem> channels);

        void onError(int code, Exception exception);
    }

    interface IControlConfigOrJoinedChannelsListener {
        /** The joined channels (or their configuration) changed. */
        void onMyJoinedChannelsListChange();
    }

    /**
     * Asks which channel each of uids is in now (the online flags narrow whom the server asks
     * about); callback hears uid to channel id of those in one.
     */
    void queryUserInWhereChannel(boolean onlyOnline, boolean onlyShowInRoom, java.util.List<Long> uids,
                                 IQueryUsersCurChannelCallBack callback);

    interface IQueryUsersCurChannelCallBack {
        void onSuccess(java.util.HashMap<Long, String> uidAndCids);

        void onError(int errorCode, String errorTips, Exception e);
    }
    /** The channel roomId the user is in, or null. */
    com.yy.hiyo.channel.base.service.IChannel getChannel(String roomId);
}
