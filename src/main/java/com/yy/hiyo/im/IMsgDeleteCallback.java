package com.yy.hiyo.im;

import com.yy.hiyo.channel.publicscreen.BaseImMsg;

/** The result of deleting one channel message from the server's history. */
public interface IMsgDeleteCallback {
    void onSuccess(String channelId, String region, BaseImMsg msg);

    /**
     * Both results hand back channelId, region and msg, so a result can be matched to its request.
     */
    void onError(String channelId, String region, BaseImMsg msg, Throwable error);
}
