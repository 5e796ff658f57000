package com.yy.hiyo.channel;

import com.yy.appbase.service.ICIMService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.logger.MLog;
import com.yy.hiyo.channel.base.IChannelCenterService;
import com.yy.hiyo.channel.base.bean.ChannelPushContent;
import com.yy.hiyo.channel.base.callback.IMsgReceiver;
import com.yy.hiyo.channel.base.service.IMsgSource;
import com.yy.hiyo.channel.publicscreen.BaseImMsg;

import biz.IMMsgItem;

/**
 * The channel module's service, plainly: it takes the channel messages of the CIM message source
 * as public-screen messages and logs them.
 */
public class ChannelCenterService implements IChannelCenterService, IMsgReceiver {
    private static final String TAG = "ChannelCenterService";
    private boolean mHandlerEnsured;

    @Override
    public void ensureMsgHandler() {
        ICIMService cim = ServiceManagerProxy.getService(ICIMService.class);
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

    /** The user is in no channel here. */
    @Override
    public com.yy.hiyo.channel.base.service.IChannel getChannel(String roomId) {
        return null;
    }
}
