package com.yy.hiyo.channel;

import androidx.annotation.Nullable;

import com.yy.appbase.notify.NotificationIdDef;
import com.yy.framework.core.INotify;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.im.base.ChannelNoticeMessage;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;

import net.ihago.channel.srv.mgr.GetChannelNoticesReq;
import net.ihago.channel.srv.mgr.GetChannelNoticesRes;

/**
 * The channel module's part that tells the IM module of the notices of the user's channels,
 * plainly: once the start is through it asks the server (net.ihago.channel.srv.mgr) and sends
 * CHANNEL_NOTICE_FETCH_MSG with how many there are and the newest one.
 */
public class ChannelNoticeNotifier implements INotify {

    /**
     * This only registers. Each notify call then sends a request, whatever the notification.
     */
    public void start() {
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS, this);
    }

    @Override
    public void notify(Notification notification) {
        // Any delivered notification starts a request. Only the startup one is registered here.
        GetChannelNoticesReq req = new GetChannelNoticesReq.Builder()
                .header(ProtoManager.getInstance().getHeader("net.ihago.channel.srv.mgr")).build();
        ProtoManager.getInstance().send(req, new IProtoCallback<GetChannelNoticesRes>() {
            @Override
            public void onResponse(@Nullable GetChannelNoticesRes res) {
                // A null response sends nothing. A missing count or time becomes 0, and content is
                // passed as it comes.
                if (res != null) {
                    NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationIdDef.CHANNEL_NOTICE_FETCH_MSG,
                            new ChannelNoticeMessage(res.count == null ? 0 : res.count, res.content,
                                    res.time == null ? 0 : res.time)));
                }
            }
        });
    }
}
